/*
 * Every second, builds a summary of all TDGW gateways and pushes it to web socket clients through
 * WebWsManager under the T_ALL_RUNTIME_STATE topic. registerSchedule puts one instance on a shared
 * scheduled executor. Each run asks GatewayManager for the TDGW controllers and turns each one
 * into a gateway bean with generateTdgwGatewayBean. It then counts the beans by normal flag and
 * sends the counts together with the list. No state is kept between runs, so every tick rebuilds
 * the whole payload from the controllers' current state and metric data.
 */
package com.galnevel.fea.monitor.vertx.websocket.topic.tdgw;

import com.galnevel.fea.monitor.core.GatewayManager;
import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.core.ctrl.AbstractGwController;
import com.galnevel.fea.monitor.core.ctrl.ControllerState;
import com.galnevel.fea.monitor.core.ctrl.TdgwController;
import com.galnevel.fea.monitor.core.metricdata.tdgw.TdgwMetricData;
import com.galnevel.fea.monitor.mybatis.entity.TdgwPbuRuntimeDataEntity;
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

public class TdgwAllRuntimeStateTopic implements Runnable {
	private static final Logger LOGGER = LogManager.getLogger(TdgwAllRuntimeStateTopic.class);
	private static final WsTopic TOPIC = WsTopic.T_ALL_RUNTIME_STATE;

	/**
	 * A PBU whose state fails CommonUtil.equalsIgnoreCaseAfterTrim against this value marks its
	 * gateway EXCEPTION.
	 */
	private static final String NORMAL_PBU_STATE = "running";

	/**
	 * In seconds, used as both the initial delay and the rate, so the first push comes one second
	 * after registration.
	 */
	private static final int PERIOD = 1;

	/**
	 * With scheduleAtFixedRate, an exception that escapes run cancels every later run, and a slow
	 * run delays the next one instead of overlapping it.
	 */
	public static void registerSchedule(ScheduledThreadPoolExecutor scheduledExecutor) {
		scheduledExecutor.scheduleAtFixedRate(new TdgwAllRuntimeStateTopic(), PERIOD, PERIOD, TimeUnit.SECONDS);
	}

	@Override
	public void run() {
		// Nothing is built or sent while the manager reports empty.
		if (WebWsManager.getInstance().isEmpty()) {
			return;
		}

		// Every exception is caught and logged, so one failed tick does not cancel the fixed-rate
		// schedule.
		try {
			List<TdgwGatewayBean> gatewayList = new ArrayList<>();
			Collection<AbstractGwController> allTdgwCtrl = GatewayManager.getInstance().getGwCtrls(GatewayTypeEnum.TDGW);
			for (AbstractGwController ctrl : allTdgwCtrl) {
				// A controller of the wrong class under the TDGW type is logged and skipped, so it
				// is left out of total and of every count.
				if (!(ctrl instanceof TdgwController)) {
					LOGGER.warn("{} {} type wrong. {}", ctrl.getGatewayType(), ctrl.getAliasName(), ctrl.getClass());
					continue;
				}

				TdgwController tdgwCtrl = (TdgwController) ctrl;
				TdgwGatewayBean gatewayBean = generateTdgwGatewayBean(
						tdgwCtrl.getGatewayNodeVo(),
						tdgwCtrl.getState(),
						tdgwCtrl.getMetricData());
				gatewayList.add(gatewayBean);
			}

			// generateTdgwGatewayBean only produces NORMAL, EXCEPTION or UN_MONITOR, so the three
			// counts add up to total.
			int total = gatewayList.size();
			int normalRunCount = 0;
			int exceptionRunCount = 0;
			int unMonitorCount = 0;

			for (TdgwGatewayBean singleGateway : gatewayList) {
				GatewayNormalFlag normalFlag = singleGateway.normalFlag;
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

			// With no controllers, a summary of all zeros and an empty list is still sent, unlike
			// the sibling topics, which send nothing in that case.
			TAllRuntimeStateTopicBean bean = new TAllRuntimeStateTopicBean(total, normalRunCount, exceptionRunCount, unMonitorCount, gatewayList);
			WebWsManager.getInstance().writeAndFlush(new WsTextFrame(TOPIC, bean, true));
			LOGGER.trace("send AllRuntimeState. topic {}", TOPIC);
		} catch (Exception cause) {
			LOGGER.warn("topic {} happen exception.", TOPIC, cause);
		}
	}

	/**
	 * Starts at NORMAL, keeps only PBUs whose platform is in the node's item list, and drops to
	 * EXCEPTION if any kept PBU is not running. A non-CONNECTED controller then overrides the flag
	 * with UN_MONITOR. Example: items [A] and PBUs A/running, A/stopped, B/stopped give two items
	 * and EXCEPTION. If the controller is disconnected, the same two items come with UN_MONITOR.
	 */
	private TdgwGatewayBean generateTdgwGatewayBean(GatewayNodeVo nodeVo,
													ControllerState monitorState,
													TdgwMetricData metricData) {
		String aliasName = nodeVo.getAliasName();
		GatewayNormalFlag normalFlag = GatewayNormalFlag.NORMAL;
		List<TdgwItemBean> tdgwItemBeanList = new ArrayList<>();

		List<String> voItemList = nodeVo.getItemList();
		// A null item list makes the HashSet constructor throw, and run's catch then drops the
		// whole tick.
		Set<String> monitorPlatformSet = new HashSet<>(voItemList);

		Collection<TdgwPbuRuntimeDataEntity> allPbuRuntimes = metricData.getAllPbuRuntimeData();
		for (TdgwPbuRuntimeDataEntity singlePbuRuntime : allPbuRuntimes) {
			String platform = singlePbuRuntime.getPlatform();
			String pbu = singlePbuRuntime.getPbu();
			String envNum = singlePbuRuntime.getEnvNum();
			String pbuState = singlePbuRuntime.getState();

			// PBUs on unlisted platforms neither appear in the item list nor affect the flag.
			if (!monitorPlatformSet.contains(platform)) {
				continue;
			}

			if (!CommonUtil.equalsIgnoreCaseAfterTrim(NORMAL_PBU_STATE, pbuState)) {
				normalFlag = GatewayNormalFlag.EXCEPTION;
			}

			tdgwItemBeanList.add(new TdgwItemBean(platform, pbu, envNum, pbuState));
		}

		// This check runs last, so UN_MONITOR wins over EXCEPTION, while the items still reflect
		// the latest metric data.
		if (ControllerState.CONNECTED != monitorState) {
			normalFlag = GatewayNormalFlag.UN_MONITOR;
		}

		return new TdgwGatewayBean(aliasName, normalFlag, monitorState, tdgwItemBeanList);
	}

	private static class TAllRuntimeStateTopicBean {
		private int total;
		private int normalRunCount;
		private int exceptionRunCount;
		private int unMonitorCount;
		private List<TdgwGatewayBean> gatewayList;

		TAllRuntimeStateTopicBean(int total, int normalRunCount, int exceptionRunCount,
								  int unMonitorCount, List<TdgwGatewayBean> gatewayList) {
			this.total = total;
			this.normalRunCount = normalRunCount;
			this.exceptionRunCount = exceptionRunCount;
			this.unMonitorCount = unMonitorCount;
			this.gatewayList = gatewayList;
		}
	}

	/**
	 * One entry per controller; monitorState carries the raw controller state next to the derived
	 * flag.
	 */
	private static class TdgwGatewayBean {
		private String aliasName;
		private GatewayNormalFlag normalFlag;
		private ControllerState monitorState;
		private List<TdgwItemBean> itemList;

		TdgwGatewayBean(String aliasName,
						GatewayNormalFlag normalFlag,
						ControllerState state,
						List<TdgwItemBean> tdgwItemBeanList) {
			this.aliasName = aliasName;
			this.normalFlag = normalFlag;
			this.monitorState = state;
			this.itemList = tdgwItemBeanList;
		}
	}
	/**
	 * One kept PBU row, copying four fields from the runtime entity.
	 */
	private static class TdgwItemBean {
		private String platform;
		private String pbu;
		private String envNum;
		private String pbuState;

		TdgwItemBean(String platform, String pbu, String envNum, String pbuState) {
			this.platform = platform;
			this.pbu = pbu;
			this.envNum = envNum;
			this.pbuState = pbuState;
		}
	}
}
