/*
 * Serves two POST endpoints that turn gateway throughput rows from the monitor database into chart
 * data keyed by timestamp. Each request body is parsed into a QueryRunningDataVo and validated,
 * then passed as alias name, item and time range to a MyBatis mapper. The mapper's rows are folded
 * into a map from time to a chart value object, which is returned in an HttpResp. The two
 * endpoints differ only in mapper and row layout: one merges several task kinds into each time
 * point, the other fills one platform record per time point.
 */
package com.galnevel.fea.monitor.vertx.handler;

import com.galnevel.fea.monitor.core.metricdata.mdgw.MdgwMonitorItemEnum;
import com.galnevel.fea.monitor.mybatis.SqlSessionFactoryUtil;
import com.galnevel.fea.monitor.mybatis.dao.MdgwTaskRuntimeDataMapper;
import com.galnevel.fea.monitor.mybatis.dao.TdgwOmsSessionDataMapper;
import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.vertx.response.HttpResp;
import com.galnevel.fea.monitor.vertx.response.HttpStrResp;
import com.galnevel.fea.monitor.vertx.vo.MdgwTpsEchartsVo;
import com.galnevel.fea.monitor.vertx.vo.QueryRunningDataVo;
import com.galnevel.fea.monitor.vertx.vo.TdgwTpsEchartsVo;

import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GatewayRuntimeDataHandler extends AbstractHttpHandler {

    private static final Logger LOGGER = LogManager.getLogger(GatewayRuntimeDataHandler.class);
    /**
     * Single shared instance; requests keep all their data in local variables, so the handler
     * holds no per-request state.
     */
    public static final GatewayRuntimeDataHandler INSTANCE = new GatewayRuntimeDataHandler();

    /**
     * Column keys of each row map returned by the mappers; they must match the names the mapper
     * queries produce.
     */
    private static final String TASK_NAME_KEY = "taskName";
    private static final String TIME_KEY = "time";
    private static final String RECEIVE_PKG_TPS_KEY = "receiveTps";
    private static final String PROCESS_TPS_KEY = "processTps";
    private static final String MD_FILE_PROCESS_TPS_KEY = "mdFileTps";
    private static final String PLATFORM_KEY = "platform";
    private static final String OMS_RECEIVE_TPS_KEY = "omsReceiveTps";
    private static final String OMS_SEND_TPS_KEY = "omsSendTps";

    @Override
    public void registerHttpHandler(Router router) {
        // Body handlers are registered before the POST handlers so Vert.x runs them first and the
        // request body is buffered before getBodyAsString reads it.
        router.route("/gatewaymonitor/mdgwTpsData").handler(BodyHandler.create());
        router.route("/gatewaymonitor/tdgwTpsData").handler(BodyHandler.create());

        router.post("/gatewaymonitor/mdgwTpsData").handler(event -> {
            try {
                httpResponse(event, getMdgwTpsData(event));
            } catch (Exception cause) {
                LOGGER.warn("search mdgw tps chart data fail.", cause);
                exceptionResponse(event);
            }
        });
        router.post("/gatewaymonitor/tdgwTpsData").handler(event -> {
            try {
                httpResponse(event, getTdgwTpsData(event));
            } catch (Exception cause) {
                LOGGER.warn("search tdgw tps chart data fail.", cause);
                exceptionResponse(event);
            }
        });
    }

    private HttpResp getMdgwTpsData(final RoutingContext event) {
        QueryRunningDataVo dataVo = CommonUtil.fromJson(event.getBodyAsString(), QueryRunningDataVo.class);
        // A null parse result or a failed verifyValid returns the generic error response without
        // opening a database session.
        if (null == dataVo || !dataVo.verifyValid()) {
            return new HttpStrResp(ERROR_MSG, false);
        }

        // One entry per distinct time string, so each timestamp becomes one chart point.
        Map<String, MdgwTpsEchartsVo> tpsMapData = new ConcurrentHashMap<>();
        // openSession(true) opens the session in auto-commit mode; try-with-resources closes it on
        // return or exception.
        try (SqlSession sqlSession = SqlSessionFactoryUtil.getMonitorSession().openSession(true)) {
            MdgwTaskRuntimeDataMapper dataMapper = sqlSession.getMapper(MdgwTaskRuntimeDataMapper.class);
            List<Map<String, String>> mdgwTpsList = dataMapper.searchMdgwTpsChartData(
                    dataVo.getAliasName(), dataVo.getItem(), dataVo.getBeginTime(), dataVo.getEndTime());

            for (Map tpsData : mdgwTpsList) {
                String taskName = tpsData.get(TASK_NAME_KEY).toString();
                String time = tpsData.get(TIME_KEY).toString();
                // The first row seen for a time creates the entry with that row's task name, and
                // later rows for the same time fill other fields of the same object; e.g. a file
                // task row and a market data task row at one time end up in one entry with both
                // sets of TPS values.
                tpsMapData.putIfAbsent(time, new MdgwTpsEchartsVo(taskName));
                MdgwTpsEchartsVo echartsVo = tpsMapData.get(time);

                if (taskName.equals(MdgwMonitorItemEnum.FILE_TASK.getTaskName())) {
                    // The casts expect the driver to return Integer for these columns; any other
                    // type throws ClassCastException, which the route handler catches.
                    echartsVo.setFileReceiveTps((Integer) tpsData.get(RECEIVE_PKG_TPS_KEY));
                    echartsVo.setFileProcessTps((Integer) tpsData.get(PROCESS_TPS_KEY));
                } else if (taskName.equals(MdgwMonitorItemEnum.MARKET_DATA_TASK.getTaskName())) {
                    echartsVo.setMdReceiveTps((Integer) tpsData.get(RECEIVE_PKG_TPS_KEY));
                    echartsVo.setMdProcessTps((Integer) tpsData.get(PROCESS_TPS_KEY));
                    echartsVo.setMdFileProcessTps((Integer) tpsData.get(MD_FILE_PROCESS_TPS_KEY));
                } else if (taskName.equals(MdgwMonitorItemEnum.FORWARD_TASK.getTaskName())) {
                    echartsVo.setForwardReceiveTps((Integer) tpsData.get(RECEIVE_PKG_TPS_KEY));
                    echartsVo.setForwardProcessTps((Integer) tpsData.get(PROCESS_TPS_KEY));
                } else {
                    // The entry created above for this time stays in the map even though this row
                    // sets none of its fields.
                    LOGGER.warn("taskName {} is invalid.", taskName);
                }
            }
            return new HttpResp(tpsMapData, true);
        }
    }

    private HttpResp getTdgwTpsData(final RoutingContext event) {
        QueryRunningDataVo dataVo = CommonUtil.fromJson(event.getBodyAsString(), QueryRunningDataVo.class);
        if (null == dataVo || !dataVo.verifyValid()) {
            return new HttpStrResp(ERROR_MSG, false);
        }

        Map<String, TdgwTpsEchartsVo> tpsMapData = new ConcurrentHashMap<>();
        try (SqlSession sqlSession = SqlSessionFactoryUtil.getMonitorSession().openSession(true)) {
            TdgwOmsSessionDataMapper dataMapper = sqlSession.getMapper(TdgwOmsSessionDataMapper.class);
            List<Map<String, String>> tdgwTpsData = dataMapper.searchOmsTpsChartData(
                    dataVo.getAliasName(), dataVo.getItem(), dataVo.getBeginTime(), dataVo.getEndTime());

            for (Map tpsData : tdgwTpsData) {
                String platform = tpsData.get(PLATFORM_KEY).toString();
                String time = tpsData.get(TIME_KEY).toString();
                // Rows sharing a time reuse one entry, and each row overwrites its fields, so the
                // last row for a time decides its values.
                tpsMapData.putIfAbsent(time, new TdgwTpsEchartsVo(platform));
                TdgwTpsEchartsVo echartsVo = tpsMapData.get(time);

                echartsVo.setOmsReceiveTps((Integer) tpsData.get(OMS_RECEIVE_TPS_KEY));
                echartsVo.setOmsSendTps((Integer) tpsData.get(OMS_SEND_TPS_KEY));
                // Sets the platform from the current row, so for repeated times the last row's
                // platform replaces the one given to the constructor.
                echartsVo.setPlatform(platform);
            }
            return new HttpResp(tpsMapData, true);
        }
    }

}
