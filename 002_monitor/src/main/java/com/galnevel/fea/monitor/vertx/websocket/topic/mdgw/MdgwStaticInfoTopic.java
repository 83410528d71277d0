/*
 * Every five seconds, gathers one static info entity per MDGW controller and pushes the list to
 * websocket clients on the MStaticInfo topic. run returns at once while WebWsManager reports
 * empty. No frame is sent when there are no MDGW controllers. The longer period than the runtime
 * topics suits data that the name says changes rarely.
 */
package com.galnevel.fea.monitor.vertx.websocket.topic.mdgw;

import com.galnevel.fea.monitor.core.GatewayManager;
import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.core.ctrl.AbstractGwController;
import com.galnevel.fea.monitor.core.ctrl.MdgwController;
import com.galnevel.fea.monitor.mybatis.entity.MdgwStaticInfoDataEntity;
import com.galnevel.fea.monitor.vertx.websocket.WebWsManager;
import com.galnevel.fea.monitor.vertx.websocket.WsTextFrame;
import com.galnevel.fea.monitor.vertx.websocket.topic.WsTopic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MdgwStaticInfoTopic implements Runnable {
    private static final Logger LOGGER = LogManager.getLogger(MdgwStaticInfoTopic.class);
    private static final WsTopic TOPIC = WsTopic.M_STATIC_INFO;

    /**
     * Both the initial delay and the period in seconds, so the first frame goes out five seconds
     * after registration.
     */
    private static final int PERIOD = 5;

    /**
     * Each call schedules another instance on the executor; calling it more than once would send
     * duplicate frames.
     */
    public static void registerSchedule(ScheduledThreadPoolExecutor scheduledExecutor) {
        scheduledExecutor.scheduleAtFixedRate(new MdgwStaticInfoTopic(), PERIOD, PERIOD, TimeUnit.SECONDS);
    }

    @Override
    public void run() {
        if (WebWsManager.getInstance().isEmpty()) {
            return;
        }

        // Any exception is logged and swallowed so that scheduleAtFixedRate keeps running this
        // task; an uncaught one would cancel later runs.
        try {
            MdgwStaticInfoTopicBean bean = new MdgwStaticInfoTopicBean();

            Collection<AbstractGwController> allMdgwCtrl =
                    GatewayManager.getInstance().getGwCtrls(GatewayTypeEnum.MDGW);
            // An empty controller collection ends the pass without sending, so clients keep
            // whatever list they last received.
            if (allMdgwCtrl.isEmpty()) {
                return;
            }
            for (AbstractGwController ctrl : allMdgwCtrl) {
                // Controllers of another class are logged and skipped, so they add no entry to the
                // list.
                if (!(ctrl instanceof MdgwController)) {
                    LOGGER.warn("{} {} type wrong. {}", ctrl.getGatewayType(), ctrl.getAliasName(), ctrl.getClass());
                    continue;
                }
                MdgwController mdgwCtrl = (MdgwController) ctrl;
                // Entries follow the iteration order of getGwCtrls, one per MdgwController.
                bean.gatewayList.add(mdgwCtrl.getMetricData().getStaticInfoData());
            }

            WebWsManager.getInstance().writeAndFlush(new WsTextFrame(TOPIC, bean, true));
            LOGGER.trace("send MdgwStaticInfo. topic {}", TOPIC);
        } catch (Exception cause) {
            LOGGER.warn("topic {} happen exception.", TOPIC, cause);
        }
    }

    @SuppressWarnings("unused")
    private static class MdgwStaticInfoTopicBean {
        private List<MdgwStaticInfoDataEntity> gatewayList = new ArrayList<>();
    }
}
