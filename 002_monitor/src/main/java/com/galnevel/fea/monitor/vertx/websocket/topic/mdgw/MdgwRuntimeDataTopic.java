/*
 * Every second, gathers the task runtime entries of all MDGW controllers into one flat list and
 * pushes it to websocket clients on the MRuntimeData topic. run does nothing while WebWsManager
 * reports empty. Unlike the all-runtime-state summary, tasks are not filtered by any node item
 * list, and no health flag is derived.
 */
package com.galnevel.fea.monitor.vertx.websocket.topic.mdgw;

import com.galnevel.fea.monitor.core.GatewayManager;
import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.core.ctrl.AbstractGwController;
import com.galnevel.fea.monitor.core.ctrl.MdgwController;
import com.galnevel.fea.monitor.mybatis.entity.MdgwTaskRuntimeDataEntity;
import com.galnevel.fea.monitor.vertx.websocket.WebWsManager;
import com.galnevel.fea.monitor.vertx.websocket.WsTextFrame;
import com.galnevel.fea.monitor.vertx.websocket.topic.WsTopic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MdgwRuntimeDataTopic implements Runnable {
    private static final Logger LOGGER = LogManager.getLogger(MdgwRuntimeDataTopic.class);
    private static final WsTopic TOPIC = WsTopic.M_RUNTIME_DATA;

    /**
     * Serves as both the initial delay and the period in seconds.
     */
    private static final int PERIOD = 1;

    public static void registerSchedule(ScheduledThreadPoolExecutor scheduledExecutor) {
        scheduledExecutor.scheduleAtFixedRate(new MdgwRuntimeDataTopic(), PERIOD, PERIOD, TimeUnit.SECONDS);
    }

    @Override
    public void run() {
        // Skipping here avoids reading controller data while the manager reports empty.
        if (WebWsManager.getInstance().isEmpty()) {
            return;
        }

        // Catching Exception keeps the fixed-rate schedule alive; a task that throws would not be
        // run again.
        try {
            MdgwRuntimeDataTopicBean bean = new MdgwRuntimeDataTopicBean();

            Collection<AbstractGwController> allMdgwCtrl =
                    GatewayManager.getInstance().getGwCtrls(GatewayTypeEnum.MDGW);
            // With no MDGW controllers nothing is sent, rather than a frame with an empty list, so
            // clients see no update for that second.
            if (allMdgwCtrl.isEmpty()) {
                return;
            }
            for (AbstractGwController ctrl : allMdgwCtrl) {
                // Mismatched controllers are logged and contribute no entries.
                if (!(ctrl instanceof MdgwController)) {
                    LOGGER.warn("{} {} type wrong. {}", ctrl.getGatewayType(), ctrl.getAliasName(), ctrl.getClass());
                    continue;
                }
                MdgwController mdgwCtrl = (MdgwController) ctrl;
                // addAll merges tasks from every gateway into the same list, so any per-gateway
                // grouping must come from the entity fields themselves.
                bean.gatewayList.addAll(mdgwCtrl.getMetricData().getAllTaskRuntimeData());
            }

            WebWsManager.getInstance().writeAndFlush(new WsTextFrame(TOPIC, bean, true));
            LOGGER.trace("send MdgwRuntimeData. topic {}", TOPIC);
        } catch (Exception cause) {
            LOGGER.warn("topic {} happen exception.", TOPIC, cause);
        }
    }

    /**
     * Despite its name, gatewayList holds task runtime entities, not gateways.
     */
    private static class MdgwRuntimeDataTopicBean {
        private Collection<MdgwTaskRuntimeDataEntity> gatewayList = new ArrayList<>();
    }
}
