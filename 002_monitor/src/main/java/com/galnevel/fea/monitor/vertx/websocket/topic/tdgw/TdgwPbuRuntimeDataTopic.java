/*
 * Every second, merges the PBU runtime records of all TDGW controllers into one list and sends it
 * to web socket clients under T_PBU_RUNTIME_DATA. Unlike the all-runtime-state summary, the
 * records are sent unfiltered, with no platform check and no normal or exception verdict. The
 * payload is rebuilt on each scheduled run.
 */
package com.galnevel.fea.monitor.vertx.websocket.topic.tdgw;

import com.galnevel.fea.monitor.core.GatewayManager;
import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.core.ctrl.AbstractGwController;
import com.galnevel.fea.monitor.core.ctrl.TdgwController;
import com.galnevel.fea.monitor.mybatis.entity.TdgwPbuRuntimeDataEntity;
import com.galnevel.fea.monitor.vertx.websocket.WebWsManager;
import com.galnevel.fea.monitor.vertx.websocket.WsTextFrame;
import com.galnevel.fea.monitor.vertx.websocket.topic.WsTopic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TdgwPbuRuntimeDataTopic implements Runnable {
	private static final Logger LOGGER = LogManager.getLogger(TdgwPbuRuntimeDataTopic.class);
	private static final WsTopic TOPIC = WsTopic.T_PBU_RUNTIME_DATA;

	private static final int PERIOD = 1;

	public static void registerSchedule(ScheduledThreadPoolExecutor scheduledExecutor) {
		scheduledExecutor.scheduleAtFixedRate(new TdgwPbuRuntimeDataTopic(), PERIOD, PERIOD, TimeUnit.SECONDS);
	}

	@Override
	public void run() {
		if (WebWsManager.getInstance().isEmpty()) {
			return;
		}

		try {
			TdgwPbuRuntimeDataTopicBean bean = new TdgwPbuRuntimeDataTopicBean();

			Collection<AbstractGwController> allTdgwCtrl = GatewayManager.getInstance().getGwCtrls(GatewayTypeEnum.TDGW);
			// Without TDGW controllers no frame is sent this tick.
			if (allTdgwCtrl.isEmpty()) {
				return;
			}

			for (AbstractGwController ctrl : allTdgwCtrl) {
				// Controllers of the wrong class are logged and contribute no records.
				if (!(ctrl instanceof TdgwController)) {
					LOGGER.warn("{} {} type wrong. {}", ctrl.getGatewayType(), ctrl.getAliasName(), ctrl.getClass());
					continue;
				}

				TdgwController tdgwCtrl = (TdgwController) ctrl;

				// Every PBU entity is added, whatever its platform or state, in controller
				// iteration order.
				bean.gatewayList.addAll(tdgwCtrl.getMetricData().getAllPbuRuntimeData());
			}

			WebWsManager.getInstance().writeAndFlush(new WsTextFrame(TOPIC, bean, true));
			LOGGER.trace("send TdgwPbuRuntimeData. topic {}", TOPIC);
		} catch (Exception cause) {
			LOGGER.warn("topic {} happen exception.", TOPIC, cause);
		}
	}

	/**
	 * gatewayList holds PBU runtime entities from all gateways, not one entry per gateway.
	 */
	private static class TdgwPbuRuntimeDataTopicBean {
		private Collection<TdgwPbuRuntimeDataEntity> gatewayList = new ArrayList<>();
	}
}
