/*
 * Every five seconds, sends the static info entity of each TDGW controller to web socket clients
 * under T_STATIC_INFO. One instance runs on the shared scheduled executor, and each run rebuilds
 * the list from the controllers' metric data.
 */
package com.galnevel.fea.monitor.vertx.websocket.topic.tdgw;

import com.galnevel.fea.monitor.core.GatewayManager;
import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.core.ctrl.AbstractGwController;
import com.galnevel.fea.monitor.core.ctrl.TdgwController;
import com.galnevel.fea.monitor.mybatis.entity.TdgwStaticInfoDataEntity;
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

public class TdgwStaticInfoTopic implements Runnable {
	private static final Logger LOGGER = LogManager.getLogger(TdgwStaticInfoTopic.class);
	private static final WsTopic TOPIC = WsTopic.T_STATIC_INFO;

	/**
	 * In seconds: a slower rate than the one-second runtime topics, also used as the initial
	 * delay.
	 */
	private static final int PERIOD = 5;

	public static void registerSchedule(ScheduledThreadPoolExecutor scheduledExecutor) {
		scheduledExecutor.scheduleAtFixedRate(new TdgwStaticInfoTopic(), PERIOD, PERIOD, TimeUnit.SECONDS);
	}

	@Override
	public void run() {
		if (WebWsManager.getInstance().isEmpty()) {
			return;
		}

		try {
			TdgwStaticInfoTopicBean bean = new TdgwStaticInfoTopicBean();

			Collection<AbstractGwController> allTdgwCtrl = GatewayManager.getInstance().getGwCtrls(GatewayTypeEnum.TDGW);
			// Without TDGW controllers the tick ends without sending anything.
			if (allTdgwCtrl.isEmpty()) {
				return;
			}

			for (AbstractGwController ctrl : allTdgwCtrl) {
				// A controller of the wrong class is logged and gets no entry, so the list is
				// shorter than the controller collection.
				if (!(ctrl instanceof TdgwController)) {
					LOGGER.warn("{} {} type wrong. {}", ctrl.getGatewayType(), ctrl.getAliasName(), ctrl.getClass());
					continue;
				}

				TdgwController tdgwCtrl = (TdgwController) ctrl;

				// Uses add rather than addAll, so each matching controller contributes exactly one
				// element, in iteration order.
				bean.gatewayList.add(tdgwCtrl.getMetricData().getStaticInfoData());
			}

			WebWsManager.getInstance().writeAndFlush(new WsTextFrame(TOPIC, bean, true));
			LOGGER.trace("send TdgwStaticInfo. topic {}", TOPIC);
		} catch (Exception cause) {
			LOGGER.warn("topic {} happen exception.", TOPIC, cause);
		}
	}

	/**
	 * One element per TdgwController, holding whatever getStaticInfoData returned for it.
	 */
	private static class TdgwStaticInfoTopicBean {
		private List<TdgwStaticInfoDataEntity> gatewayList = new ArrayList<>();
	}
}
