/*
 * Maps trading-gateway platform names to monitor items and builds the protobuf metric descriptors
 * to collect for a list of platforms. generateMetrics adds the static-info descriptor first. Then,
 * for each platform that resolves through the lazily built name map, it appends three descriptors
 * tagged with that platform. Unknown names are logged and skipped.
 */
package com.galnevel.fea.monitor.core.metricdata.tdgw;

import com.galnevel.fea.monitor.protobuf.Login;
import com.galnevel.fea.monitor.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public enum TdgwMonitorItemEnum {

    DTP("DTP"),
    BTP("BTP");

    private static final Logger LOGGER = LogManager.getLogger(TdgwMonitorItemEnum.class);

    /**
     * Every platform gets the same three descriptors, in this order: PBU run time, OMS session,
     * PBU output.
     */
    void appendMetric(List<Login.MetricP> metricSet) {
        metricSet.add(TdgwPeriodMetricEnum.PBU_RUNTIME_METRIC.buildMetricP(getPlatform()));
        metricSet.add(TdgwPeriodMetricEnum.OMS_SESSION_METRIC.buildMetricP(getPlatform()));
        metricSet.add(TdgwPeriodMetricEnum.PBU_OUTPUT_METRIC.buildMetricP(getPlatform()));
    }

    private final String platform;

    TdgwMonitorItemEnum(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Exact, case-sensitive comparison with "DTP" and "BTP"; null gives false.
     */
    public static boolean legalPlatform(String item) {
        return DTP.getPlatform().equals(item)
            || BTP.getPlatform().equals(item);
    }

    public static TdgwMonitorItemEnum getItemByPlatform(String platform) {
        if (CommonUtil.emptyCheck(platform)) {
            return null;
        }
        return TdgwMonitorItemEnum.TdgwMonitorItemEnumHold.monitorItemMap.get(platform);
    }

    /**
     * Example: ["DTP", "BTP"] gives STATIC_INFO plus three descriptors per platform, seven in all;
     * a list that counts as empty gives none, not even STATIC_INFO.
     */
    public static List<Login.MetricP> generateMetrics(List<String> platformList) {
        if (CommonUtil.emptyCheck(platformList)) {
            return new ArrayList<>();
        }
        List<Login.MetricP> metricSet = new ArrayList<>();
        //追加静态数据指标
        metricSet.add(TdgwPeriodMetricEnum.STATIC_INFO.buildMetricP(""));

        for (String platform : platformList) {
            TdgwMonitorItemEnum itemEnum = getItemByPlatform(platform);
            if (null == itemEnum) {
                LOGGER.warn("not found platform {}", platform);
                continue;
            }
            //采集项追加监控指标
            itemEnum.appendMetric(metricSet);
        }
        return metricSet;
    }

    public static List<String> getTdgwItems() {
        List<String> items = new ArrayList<>();
        for (TdgwMonitorItemEnum item : TdgwMonitorItemEnum.values()) {
            items.add(item.getPlatform());
        }
        return items;
    }


    /**
     * Built once on the holder's first use, after all constants exist, keyed by platform name.
     */
    private static class TdgwMonitorItemEnumHold {
        private static Map<String, TdgwMonitorItemEnum> monitorItemMap;

        static {
            monitorItemMap = new HashMap<>(TdgwMonitorItemEnum.values().length);
            for (TdgwMonitorItemEnum monitorItem : TdgwMonitorItemEnum.values()) {
                monitorItemMap.put(monitorItem.getPlatform(), monitorItem);
            }
        }
    }
}
