/*
 * Every second, builds a health summary of all MDGW gateways and pushes it to websocket clients on
 * the MAllRuntimeState topic. run is skipped entirely while WebWsManager reports empty. Otherwise
 * it turns each MdgwController into an MdgwGatewayBean through generateMdgwGatewayBean. That
 * method reads the controller's node configuration, connection state and task runtime data, and
 * sets one flag per gateway. run then tallies the flags and sends totals and per-gateway details
 * in one frame.
 */
package com.galnevel.fea.monitor.vertx.websocket.topic.mdgw;

import com.galnevel.fea.monitor.core.GatewayManager;
import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.core.ctrl.AbstractGwController;
import com.galnevel.fea.monitor.core.ctrl.ControllerState;
import com.galnevel.fea.monitor.core.ctrl.MdgwController;
import com.galnevel.fea.monitor.core.metricdata.mdgw.MdgwMetricData;
import com.galnevel.fea.monitor.mybatis.entity.MdgwTaskRuntimeDataEntity;
import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.vertx.vo.GatewayNodeVo;
import com.galnevel.fea.monitor.vertx.websocket.WebWsManager;
import com.galnevel.fea.monitor.vertx.websocket.WsTextFrame;
import com.galnevel.fea.monitor.vertx.websocket.topic.GatewayNormalFlag;
import com.galnevel.fea.monitor.vertx.websocket.topic.WsTopic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MdgwAllRuntimeStateTopic implements Runnable {
    private static final Logger LOGGER = LogManager.getLogger(MdgwAllRuntimeStateTopic.class);
    private static final WsTopic TOPIC = WsTopic.M_ALL_RUNTIME_STATE;

    private static final String NORMAL_TASK_STATE = "running";
    /**
     * Used as both the initial delay and the period, in seconds, so the first summary goes out one
     * second after registration.
     */
    private static final int PERIOD = 1;

    /**
     * Must be called once per executor; each call adds another fixed-rate task, so calling it
     * twice would send every summary twice.
     */
    public static void registerSchedule(ScheduledThreadPoolExecutor scheduledExecutor) {
        scheduledExecutor.scheduleAtFixedRate(new MdgwAllRuntimeStateTopic(), PERIOD, PERIOD, TimeUnit.SECONDS);
    }

    @Override
    public void run() {
        // Returning before the try means no controller state is read while the manager reports
        // empty.
        if (WebWsManager.getInstance().isEmpty()) {
            return;
        }

        // A task scheduled with scheduleAtFixedRate stops running after it throws. Catching every
        // Exception keeps the one-second schedule alive after a failed pass.
        try {
            List<MdgwGatewayBean> gatewayList = new ArrayList<>();
            Collection<AbstractGwController> allMdgwCtrl = GatewayManager.getInstance()
                    .getGwCtrls(GatewayTypeEnum.MDGW);
            for (AbstractGwController ctrl : allMdgwCtrl) {
                // Controllers of any other class are logged and left out of gatewayList, so they
                // count neither in total nor in any state count.
                if (!(ctrl instanceof MdgwController)) {
                    LOGGER.warn("{} {} type wrong. {}", ctrl.getGatewayType(), ctrl.getAliasName(), ctrl.getClass());
                    continue;
                }
                MdgwController mdgwCtrl = (MdgwController) ctrl;
                MdgwGatewayBean gatewayBean = generateMdgwGatewayBean(mdgwCtrl.getGatewayNodeVo(),
                        mdgwCtrl.getState(), mdgwCtrl.getMetricData());
                gatewayList.add(gatewayBean);
            }

            // generateMdgwGatewayBean always sets one of the three flags, so total equals the sum
            // of the three counts. For example, flags NORMAL, EXCEPTION, UN_MONITOR give total 3
            // with 1 in each count.
            int total = gatewayList.size();
            int normalRunCount = 0;
            int exceptionRunCount = 0;
            int unMonitorCount = 0;
            for (MdgwGatewayBean singleGateway : gatewayList) {
                final GatewayNormalFlag normalFlag = singleGateway.normalFlag;
                if (GatewayNormalFlag.NORMAL == normalFlag) {
                    normalRunCount++;
                } else if (GatewayNormalFlag.EXCEPTION == normalFlag) {
                    exceptionRunCount++;
                } else if (GatewayNormalFlag.UN_MONITOR == normalFlag) {
                    unMonitorCount++;
                } else {
                    LOGGER.warn("{} normalFlag wrong {}", singleGateway.aliasName, normalFlag);
                }
            }
            MAllRuntimeStateTopicBean bean =
                    new MAllRuntimeStateTopicBean(total, normalRunCount, exceptionRunCount, unMonitorCount, gatewayList);
            WebWsManager.getInstance().writeAndFlush(new WsTextFrame(TOPIC, bean, true));
            LOGGER.trace("send AllRuntimeState. topic {}", TOPIC);
        } catch (Exception cause) {
            LOGGER.warn("topic {} exception.", TOPIC, cause);
        }
    }

    /**
     * Starts each gateway as NORMAL. Runtime tasks whose names are not in the node's item list are
     * ignored. Any monitored task whose state fails CommonUtil.equalsIgnoreCaseAfterTrim against
     * "running" turns the gateway to EXCEPTION. A configured item with no runtime entry adds no
     * item and does not change the flag.
     */
    private MdgwGatewayBean generateMdgwGatewayBean(GatewayNodeVo nodeVo, ControllerState monitorState,
            MdgwMetricData metricData) {
        final String aliasName = nodeVo.getAliasName();
        GatewayNormalFlag normalFlag = GatewayNormalFlag.NORMAL;

        List<MdgwItemBean> mdgwItemBeanList = new ArrayList<>();
        List<String> voItemList = nodeVo.getItemList();
        // Copied into a HashSet so each runtime task is checked with one lookup; duplicate names
        // in the item list collapse.
        Set<String> monitorTaskSet = new HashSet<>(voItemList);
        // Check all monitor task
        Collection<MdgwTaskRuntimeDataEntity> allTaskRuntimes = metricData.getAllTaskRuntimeData();
        for (MdgwTaskRuntimeDataEntity singleTaskRuntime : allTaskRuntimes) {
            String taskName = singleTaskRuntime.getTaskName();
            String taskState = singleTaskRuntime.getTaskState();
            String envNum = singleTaskRuntime.getEnvNum();
            // filter unmonitor task
            if (!monitorTaskSet.contains(taskName)) {
                continue;
            }
            if (!CommonUtil.equalsIgnoreCaseAfterTrim(NORMAL_TASK_STATE, taskState)) {
                normalFlag = GatewayNormalFlag.EXCEPTION;
            }
            mdgwItemBeanList.add(new MdgwItemBean(taskName, taskState, envNum));
        }

        // Checked after the task loop so it overrides EXCEPTION. A gateway in any state other than
        // CONNECTED is UN_MONITOR even if its cached task data shows a task that is not running.
        if (ControllerState.CONNECTED != monitorState) {
            normalFlag = GatewayNormalFlag.UN_MONITOR;
        }

        return new MdgwGatewayBean(aliasName, normalFlag, monitorState, mdgwItemBeanList);
    }

    /**
     * Whole-topic payload: the four counts plus the per-gateway details they were counted from.
     */
    @SuppressWarnings("unused")
    private static class MAllRuntimeStateTopicBean {
        private int total;

        private int normalRunCount;

        private int exceptionRunCount;

        private int unMonitorCount;

        private List<MdgwGatewayBean> gatewayList;

        MAllRuntimeStateTopicBean(int total, int normalRunCount, int exceptionRunCount, int unMonitorCount,
                List<MdgwGatewayBean> gatewayList) {
            this.total = total;
            this.normalRunCount = normalRunCount;
            this.exceptionRunCount = exceptionRunCount;
            this.unMonitorCount = unMonitorCount;

            this.gatewayList = gatewayList;
        }
    }

    @SuppressWarnings("unused")
    private static class MdgwGatewayBean {
        private String aliasName;
        // Exception Normal UnMonitor
        private GatewayNormalFlag normalFlag;
        private ControllerState monitorState;
        private List<MdgwItemBean> itemList;

        MdgwGatewayBean(String aliasName, GatewayNormalFlag normalFlag, ControllerState state,
                List<MdgwItemBean> mdgwItemBeanList) {
            this.aliasName = aliasName;
            this.normalFlag = normalFlag;
            this.monitorState = state;

            this.itemList = mdgwItemBeanList;
        }
    }

    @SuppressWarnings("unused")
    private static class MdgwItemBean {
        private String taskName;
        private String taskState;
        private String envNum;

        MdgwItemBean(String taskName, String state, String envNum) {
            this.taskName = taskName;
            this.taskState = state;
            this.envNum = envNum;
        }
    }
}
