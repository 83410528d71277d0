/*
 * Every second, collects the OMS session records from each TDGW controller's metric data into one
 * flat list and writes it to web socket clients under T_OMS_SESSION_DATA. One instance is
 * scheduled at a fixed rate and rebuilds its payload on each run, keeping no state in between.
 */
package com.galnevel.fea.monitor.vertx.websocket.topic.tdgw;

import com.galnevel.fea.monitor.core.GatewayManager;
import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.core.ctrl.AbstractGwController;
import com.galnevel.fea.monitor.core.ctrl.TdgwController;
import com.galnevel.fea.monitor.mybatis.entity.TdgwOmsSessionDataEntity;
import com.galnevel.fea.monitor.vertx.websocket.WebWsManager;
import com.galnevel.fea.monitor.vertx.websocket.WsTextFrame;
import com.galnevel.fea.monitor.vertx.websocket.topic.WsTopic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TdgwOmsSessionDataTopic implements Runnable {
	private static final Logger LOGGER = LogManager.getLogger(TdgwOmsSessionDataTopic.class);
	private static final WsTopic TOPIC = WsTopic.T_OMS_SESSION_DATA;

	private static final int PERIOD = 1;

	public static void registerSchedule(ScheduledThreadPoolExecutor scheduledExecutor) {
		scheduledExecutor.scheduleAtFixedRate(new TdgwOmsSessionDataTopic(), PERIOD, PERIOD, TimeUnit.SECONDS);
	}

	@Override
	public void run() {
		if (WebWsManager.getInstance().isEmpty()) {
			return;
		}

		try {
			TdgwOmsSessionDataTopicBean bean = new TdgwOmsSessionDataTopicBean();

			Collection<AbstractGwController> allTdgwCtrl = GatewayManager.getInstance().getGwCtrls(GatewayTypeEnum.TDGW);
			// With no TDGW controllers no frame goes out at all, whereas the all-runtime-state
			// topic still sends zero counts.
			if (allTdgwCtrl.isEmpty()) {
				return;
			}

			for (AbstractGwController ctrl : allTdgwCtrl) {
				// Controllers of the wrong class are logged and add nothing to the list.
				if (!(ctrl instanceof TdgwController)) {
					LOGGER.warn("{} {} type wrong. {}", ctrl.getGatewayType(), ctrl.getAliasName(), ctrl.getClass());
					continue;
				}

				TdgwController tdgwCtrl = (TdgwController) ctrl;

				// Records from all gateways are merged in controller iteration order, with no
				// grouping by gateway.
				bean.gatewayList.addAll(tdgwCtrl.getMetricData().getAllOmsSessionData());
			}

			WebWsManager.getInstance().writeAndFlush(new WsTextFrame(TOPIC, bean, true));
			LOGGER.trace("send TdgwOmsSessionData. topic {}", TOPIC);
		} catch (Exception cause) {
			LOGGER.warn("topic {} happen exception.", TOPIC, cause);
		}
	}

	/**
	 * Despite its name, gatewayList holds session entities, not one entry per gateway.
	 */
	private static class TdgwOmsSessionDataTopicBean {
		private Collection<TdgwOmsSessionDataEntity> gatewayList = new ArrayList<>();
	}
}
