/*
 * Monitor client for the MDGW gateway type. It connects on the fixed path /mdgw/monitor with the
 * configured MDGW target identity, and decodes each complete binary frame as a PbMessageP. Login,
 * error and subscription replies go to the base-class handlers. Static info and the three task-run
 * metric kinds update the in-memory MdgwMetricData that getMetricData exposes, and every data
 * message is also submitted to GwDataPersistentPool. Each entity is stamped with the alias and a
 * local receive time taken per frame.
 */
package com.galnevel.fea.monitor.core.ctrl;

import com.google.protobuf.InvalidProtocolBufferException;
import com.galnevel.fea.monitor.config.properties.GatewayMonitorProperties;
import com.galnevel.fea.monitor.core.metricdata.mdgw.MdgwMetricData;
import com.galnevel.fea.monitor.core.metricdata.mdgw.MdgwMonitorItemEnum;
import com.galnevel.fea.monitor.core.persistent.GwDataPersistentPool;
import com.galnevel.fea.monitor.mybatis.entity.MdgwStaticInfoDataEntity;
import com.galnevel.fea.monitor.mybatis.entity.MdgwTaskOutputEntity;
import com.galnevel.fea.monitor.mybatis.entity.MdgwTaskRuntimeDataEntity;
import com.galnevel.fea.monitor.protobuf.Login;
import com.galnevel.fea.monitor.protobuf.MdgwFileTaskRunMetricP;
import com.galnevel.fea.monitor.protobuf.MdgwForwardTaskRunMetricP;
import com.galnevel.fea.monitor.protobuf.MdgwMdTaskRunMetricP;
import com.galnevel.fea.monitor.protobuf.MdgwStaticInfoP;
import com.galnevel.fea.monitor.protobuf.MdgwTaskOutputP;
import com.galnevel.fea.monitor.protobuf.PbMessage;
import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.vertx.vo.GatewayNodeVo;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.WebSocket;
import io.vertx.core.http.WebSocketFrame;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @Description mdgw监听控制器
 */
public class MdgwController extends AbstractGwController {

    private static final Logger LOGGER = LogManager.getLogger(MdgwController.class);

    /**
     * The path is handed to the base class for the WebSocket request; SOFTWARE is the name sent in
     * the metric subscription.
     */
    private static final String MDGW_MONITOR_WS_PATH = "/mdgw/monitor";
    private static final String MDGW_TARGET_ID = GatewayMonitorProperties.getMdgwTargetIdentity();
    private static final String SOFTWARE = "MDGW";

    /**
     * Created once per controller; start and stop do not reset it.
     */
    private final MdgwMetricData metricData = new MdgwMetricData();

    public MdgwController(GatewayNodeVo gatewayNodeVo, List<Login.MetricP> metricPList) {
        super(MDGW_MONITOR_WS_PATH, MDGW_TARGET_ID, gatewayNodeVo, metricPList);
    }

    @Override
    void handlerFinalBinaryFrame(WebSocket socket, WebSocketFrame msg) {

        // Any complete binary frame, even one that later fails to parse, first sets the state to
        // CONNECTED. Parse failures and handler exceptions are caught and only logged, and the
        // socket stays open.
        try {
            // WebSocket处理帧导致 controller 状态转换为已连接
            state = ControllerState.CONNECTED;
            // One receive timestamp per frame, given to whichever entity the message produces.
            String dataTime = CommonUtil.formatNowTime();

            // The whole frame payload must be a single serialized PbMessageP; msgType then decides
            // which sub-message is read.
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
                case MdgwStaticInfoType:
                    // 静态监控信息
                    dealWithStaticInfo(dataTime, pbMessage.getMdgwStaticInfo());
                    break;
                case MdgwMdTaskRunMetricType:
                    // 行情任务监控信息
                    dealWithMd(dataTime, pbMessage.getMdTaskRunMetric());
                    break;
                case MdgwFileTaskRunMetricType:
                    // 文件任务监控信息
                    dealWithFile(dataTime, pbMessage.getFileTaskRunMetric());
                    break;
                case MdgwForwardTaskRunMetricType:
                    // 行情转发任务监控信息
                    dealWithForward(dataTime, pbMessage.getForwardTaskRunMetric());
                    break;
                case MdgwTaskOutputType:
                    // 任务输出信息
                    dealWithTaskOutputData(dataTime, pbMessage.getMdgwTaskOutput());
                    break;
                // Types without a branch here, including the TDGW message types of the same enum,
                // are logged and ignored.
                default:
                    LOGGER.warn("{} {} invalid MsgType {}", gatewayType, aliasName, msgType);
            }

        } catch(InvalidProtocolBufferException e) {
            LOGGER.warn("{} {} InvalidProtocolBufferException exception. {}", gatewayType, aliasName, socket.remoteAddress(), e);
        } catch(Exception e) {
            LOGGER.warn("{} {} happen exception. {}", gatewayType, aliasName, socket.remoteAddress(), e);
        }
    }

    @Override
    void sentMetricSub(WebSocket socket, List<Login.MetricP> metricPList) {

        // The subscription is the configured metric list plus the SOFTWARE name, wrapped as
        // MetricsSubType and sent as one final binary frame; the gateway answers with
        // MetricsSubType, which is checked by dealWithMetricSub.
        Login.MetricsSubP.Builder builder = Login.MetricsSubP.newBuilder();
        builder.setSoftware(SOFTWARE).addAllMetrics(metricPList);

        PbMessage.PbMessageP.Builder pbBuilder = PbMessage.PbMessageP.newBuilder();
        pbBuilder.setMsgType(PbMessage.PbMessageP.MsgType.MetricsSubType)
                .setMetricsSub(builder);

        Buffer buffer = Buffer.buffer(pbBuilder.build().toByteArray());
        socket.writeFinalBinaryFrame(buffer);
        LOGGER.debug("{} sent mdgwMetricSub {}. {}", aliasName, metricPList, socket.remoteAddress());
    }

    public MdgwMetricData getMetricData() {
        return metricData;
    }

    /**
     * 处理静态信息 MdgwStaticInfoType
     * @param dataTime
     * @param staticInfoP
     */
    private void dealWithStaticInfo(String dataTime, MdgwStaticInfoP staticInfoP) {

        // Static info replaces the snapshot held in metricData, then the same entity is queued for
        // persistence.
        MdgwStaticInfoDataEntity entity = new MdgwStaticInfoDataEntity(aliasName, dataTime, staticInfoP);
        metricData.setStaticInfoData(entity);

        GwDataPersistentPool.getInstance().submitMdgwData(entity);
    }

    /**
     * 处理行情任务运行监控数据 MdgwMdTaskRunMetricType
     * @param dataTime
     * @param mdTaskRunMetricP
     */
    private void dealWithMd(String dataTime, MdgwMdTaskRunMetricP mdTaskRunMetricP) {

        // The task name must map to a known monitor item. For an unrecognised name the message is
        // logged and dropped, and nothing is stored or persisted.
        String taskName = mdTaskRunMetricP.getTaskName();
        MdgwMonitorItemEnum item = MdgwMonitorItemEnum.getItemByTaskName(taskName);
        if(null == item) {
            LOGGER.warn("{} {} receive unknown taskName {}", gatewayType, aliasName, taskName);
            return;
        }

        MdgwTaskRuntimeDataEntity entity = new MdgwTaskRuntimeDataEntity(aliasName, dataTime, mdTaskRunMetricP);
        metricData.updateTaskRuntimeData(item, entity);

        GwDataPersistentPool.getInstance().submitMdgwData(entity);
    }

    /**
     * 处理文件任务运行监控数据 MdgwFileTaskRunMetricType
     * @param dataTime
     * @param fileTaskRunMetricP
     */
    private void dealWithFile(String dataTime, MdgwFileTaskRunMetricP fileTaskRunMetricP) {

        // Same task-name lookup as dealWithMd; file-task metrics share MdgwTaskRuntimeDataEntity
        // and the item-keyed update.
        String taskName = fileTaskRunMetricP.getTaskName();
        MdgwMonitorItemEnum item = MdgwMonitorItemEnum.getItemByTaskName(taskName);
        if(null == item) {
            LOGGER.warn("{} {} receive unknown taskName {}", gatewayType, aliasName, taskName);
            return;
        }

        MdgwTaskRuntimeDataEntity entity = new MdgwTaskRuntimeDataEntity(aliasName, dataTime, fileTaskRunMetricP);
        metricData.updateTaskRuntimeData(item, entity);

        GwDataPersistentPool.getInstance().submitMdgwData(entity);
    }

    /**
     * 处理行情转发任务运行监控数据 MdgwForwardTaskRunMetricType
     * @param dataTime
     * @param forwardTaskRunMetricP
     */
    private void dealWithForward(String dataTime, MdgwForwardTaskRunMetricP forwardTaskRunMetricP) {

        // Forward-task metrics take the same path, keyed by the item found from the task name, and
        // are dropped the same way for unknown names.
        String taskName = forwardTaskRunMetricP.getTaskName();
        MdgwMonitorItemEnum item = MdgwMonitorItemEnum.getItemByTaskName(taskName);
        if(null == item) {
            LOGGER.warn("{} {} receive unknown taskName {}", gatewayType, aliasName, taskName);
            return;
        }

        MdgwTaskRuntimeDataEntity entity = new MdgwTaskRuntimeDataEntity(aliasName, dataTime, forwardTaskRunMetricP);
        metricData.updateTaskRuntimeData(item, entity);

        GwDataPersistentPool.getInstance().submitMdgwData(entity);
    }

    /**
     * 处理任务输出数据 MdgwTaskOutputType
     * @param dataTime
     * @param taskOutputP
     */
    private void dealWithTaskOutputData(String dataTime, MdgwTaskOutputP taskOutputP) {

        // Task output is only persisted; it is not kept in MdgwMetricData and needs no task-name
        // lookup.
        MdgwTaskOutputEntity entity = new MdgwTaskOutputEntity(aliasName, dataTime, taskOutputP);
        GwDataPersistentPool.getInstance().submitMdgwData(entity);
    }
}
