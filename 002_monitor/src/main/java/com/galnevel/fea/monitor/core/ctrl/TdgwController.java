/*
 * Monitor client for the TDGW gateway type, connecting on /tdgw/monitor with the configured TDGW
 * target identity. Each complete binary frame is parsed as a PbMessageP; login, error and
 * subscription replies use the base-class handlers. Static info, per-platform run metrics and
 * per-platform OMS session metrics update TdgwMetricData and are also submitted to
 * GwDataPersistentPool, while PBU output is only persisted. Every entity carries the alias and a
 * local receive time taken once per frame.
 */
package com.galnevel.fea.monitor.core.ctrl;

import com.google.protobuf.InvalidProtocolBufferException;
import com.galnevel.fea.monitor.config.properties.GatewayMonitorProperties;
import com.galnevel.fea.monitor.core.metricdata.tdgw.TdgwMetricData;
import com.galnevel.fea.monitor.core.persistent.GwDataPersistentPool;
import com.galnevel.fea.monitor.mybatis.entity.TdgwOmsSessionDataEntity;
import com.galnevel.fea.monitor.mybatis.entity.TdgwPbuOutputEntity;
import com.galnevel.fea.monitor.mybatis.entity.TdgwPbuRuntimeDataEntity;
import com.galnevel.fea.monitor.mybatis.entity.TdgwStaticInfoDataEntity;
import com.galnevel.fea.monitor.protobuf.Login;
import com.galnevel.fea.monitor.protobuf.PbMessage;
import com.galnevel.fea.monitor.protobuf.TdgwOmsSessionMetricP;
import com.galnevel.fea.monitor.protobuf.TdgwPbuOutputP;
import com.galnevel.fea.monitor.protobuf.TdgwPbuRunMetricP;
import com.galnevel.fea.monitor.protobuf.TdgwStaticInfoP;
import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.vertx.vo.GatewayNodeVo;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.WebSocket;
import io.vertx.core.http.WebSocketFrame;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @Description tdgw监听控制器
 */
public class TdgwController extends AbstractGwController {

    private static final Logger LOGGER = LogManager.getLogger(TdgwController.class);

    /**
     * The path is handed to the base class for the WebSocket request; SOFTWARE is the name sent in
     * the metric subscription.
     */
    private static final String TDGW_MONITOR_WS_PATH = "/tdgw/monitor";
    private static final String TDGW_TARGET_ID = GatewayMonitorProperties.getTdgwTargetIdentity();
    private static final String SOFTWARE = "TDGW";

    /**
     * Created once per controller and exposed through getMetricData; it holds static info plus
     * data keyed by each message's platform field.
     */
    private final TdgwMetricData metricData = new TdgwMetricData();

    public TdgwController(GatewayNodeVo gatewayNodeVo, List<Login.MetricP> metricPList) {
        super(TDGW_MONITOR_WS_PATH, TDGW_TARGET_ID, gatewayNodeVo, metricPList);
    }

    @Override
    void handlerFinalBinaryFrame(WebSocket socket, WebSocketFrame msg) {

        // A frame reaching here marks the controller CONNECTED before parsing. Any parse or
        // handling exception is logged without closing the socket.
        try {
            // WebSocket处理帧导致 controller 状态转换为已连接
            state = ControllerState.CONNECTED;
            String dataTime = CommonUtil.formatNowTime();

            // The whole payload must decode as one PbMessageP; its msgType selects which
            // sub-message is read.
            PbMessage.PbMessageP pbMessage = PbMessage.PbMessageP.parseFrom(msg.binaryData().getBytes());
            PbMessage.PbMessageP.MsgType msgType = pbMessage.getMsgType();
            // 处理二进制帧，以消息类型作为decoder类型标签
            switch (msgType)
            {
                case LoginType:
                    // 登录监控
                    dealWithLoginType(socket, pbMessage);
                    break;
                case ErrorType:
                    // 异常信息
                    dealWithErrorType(socket, pbMessage);
                    break;
                case MetricsSubType:
                    // 订阅需要监控的指标信息
                    dealWithMetricSub(socket, pbMessage.getMetricsSub());
                    break;
                case TdgwStaticInfoType:
                    // 静态监控信息
                    dealWithStaticInfo(dataTime, pbMessage.getTdgwStaticInfo());
                    break;
                case TdgwPbuRunMetricType:
                    // 平台运行数据
                    dealWithPbuRuntimeData(dataTime, pbMessage.getPbuRunMetric());
                    break;
                case TdgwPbuOutputType:
                    // 平台输出数据
                    dealWithPbuOutputData(dataTime, pbMessage.getTdgwPbuOutput());
                    break;
                case TdgwOmsSessionMetricType:
                    // oms会话数据
                    dealWithOmsSessionData(dataTime, pbMessage.getOmsSessionMetric());
                    break;
                // MDGW message types of the shared enum land here and are only logged.
                default:
                    LOGGER.warn("{} {} invalid MsgType {}", gatewayType, aliasName, msgType);
            }
        } catch(InvalidProtocolBufferException e) {
            LOGGER.warn("{} {} InvalidProtocolBufferException exception. {}", gatewayType, aliasName, socket.remoteAddress(), e);
        } catch(Exception e) {
            LOGGER.warn("{} {} happen exception. {}", gatewayType, aliasName, socket.remoteAddress(), e);
        }
    }

    /**
     * 订阅监控指标
     */
    @Override
    void sentMetricSub(WebSocket socket, List<Login.MetricP> metricPList) {

        // Same subscription shape as the MDGW controller, but tagged with the TDGW software name.
        Login.MetricsSubP.Builder builder = Login.MetricsSubP.newBuilder();
        builder.setSoftware(SOFTWARE).addAllMetrics(metricPList);
        PbMessage.PbMessageP.Builder pbBuilder = PbMessage.PbMessageP.newBuilder();
        pbBuilder.setMsgType(PbMessage.PbMessageP.MsgType.MetricsSubType)
                .setMetricsSub(builder);

        Buffer buffer = Buffer.buffer(pbBuilder.build().toByteArray());
        socket.writeFinalBinaryFrame(buffer);
        LOGGER.debug("{} sent tdgwMetricSub {}. {}", aliasName, metricPList, socket.remoteAddress());
    }

    public TdgwMetricData getMetricData() {
        return metricData;
    }

    /**
     * 处理tdgw静态信息
     *
     * @param dataTime
     * @param staticInfoP
     */
    private void dealWithStaticInfo(String dataTime, TdgwStaticInfoP staticInfoP) {

        // Replaces the stored static snapshot, then queues the same entity for persistence.
        TdgwStaticInfoDataEntity entity = new TdgwStaticInfoDataEntity(aliasName, dataTime, staticInfoP);
        metricData.setStaticInfoData(entity);

        GwDataPersistentPool.getInstance().submitTdgwData(entity);
    }

    /**
     * 处理平台运行监控数据
     *
     * @param dataTime
     * @param pbuRunMetricP
     */
    private void dealWithPbuRuntimeData(String dataTime, TdgwPbuRunMetricP pbuRunMetricP) {

        // Stored under the message's platform value; unlike MDGW tasks there is no lookup or
        // rejection step, so any platform value is passed on.
        TdgwPbuRuntimeDataEntity entity = new TdgwPbuRuntimeDataEntity(aliasName, dataTime, pbuRunMetricP);
        metricData.updatePbuRuntimeData(pbuRunMetricP.getPlatform(), entity);

        GwDataPersistentPool.getInstance().submitTdgwData(entity);
    }

    /**
     * 处理平台输出数据
     *
     * @param dataTime
     * @param pbuOutputP
     */
    private void dealWithPbuOutputData(String dataTime, TdgwPbuOutputP pbuOutputP) {

        // Output data is only persisted, not held in TdgwMetricData.
        TdgwPbuOutputEntity entity = new TdgwPbuOutputEntity(aliasName, dataTime, pbuOutputP);
        GwDataPersistentPool.getInstance().submitTdgwData(entity);
    }

    /**
     * 处理平台会话监控数据
     *
     * @param dataTime
     * @param omsSessionMetricP
     */
    private void dealWithOmsSessionData(String dataTime, TdgwOmsSessionMetricP omsSessionMetricP) {

        // Session metrics are stored by platform like run metrics and then persisted.
        TdgwOmsSessionDataEntity entity = new TdgwOmsSessionDataEntity(aliasName, dataTime, omsSessionMetricP);
        metricData.updateOmsSessionData(omsSessionMetricP.getPlatform(), entity);

        GwDataPersistentPool.getInstance().submitTdgwData(entity);
    }
}
