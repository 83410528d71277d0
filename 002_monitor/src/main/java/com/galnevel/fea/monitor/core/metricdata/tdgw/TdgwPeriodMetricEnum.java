/*
 * Describes each trading-gateway metric by a code and a collection period and builds the protobuf
 * descriptor for it. Static info uses the low-frequency period, PBU and OMS session run-time
 * metrics use the high-frequency period, and PBU output uses the no-schedule constant.
 */
package com.galnevel.fea.monitor.core.metricdata.tdgw;

import com.galnevel.fea.monitor.GatewayMonitorConstant;
import com.galnevel.fea.monitor.config.properties.GatewayMonitorProperties;
import com.galnevel.fea.monitor.protobuf.Login;

public enum TdgwPeriodMetricEnum {

    /**
     * 静态数据指标
     */
    STATIC_INFO("T001", lfSecond()),
    /**
     * PBU 运行时数据指标
     */
    PBU_RUNTIME_METRIC("T002", hfSecond()),
    /**
     * OMS会话 运行时数据指标
     */
    OMS_SESSION_METRIC("T003", hfSecond()),
    /**
     * PBU 输出数据指标
     */
    PBU_OUTPUT_METRIC("T004", noSchedulePeriod()),
    ;

    private final String metricName;

    private final int period;

    TdgwPeriodMetricEnum(String metricName, int period) {
        this.metricName = metricName;
        this.period = period;
    }

    /**
     * Called from the constant arguments during enum class initialization, so each constant keeps
     * the trading-gateway period read at that moment and never rereads it.
     */
    public static int lfSecond() {
        return GatewayMonitorProperties.getTdgwLfDataCollectPeriod();
    }

    public static int hfSecond() {
        return GatewayMonitorProperties.getTdgwHfDataCollectPeriod();
    }

    public static int noSchedulePeriod() {
        return GatewayMonitorConstant.NO_SCHEDULE_PERIOD;
    }

    /**
     * The platform becomes the monitor type; STATIC_INFO is built with "" as it belongs to no
     * platform.
     */
    public Login.MetricP buildMetricP(String platform) {
        Login.MetricP.Builder builder = Login.MetricP.newBuilder();
        builder.setMonitorType(platform).setMetricName(metricName).setPeriod(period);
        return builder.build();
    }

    public String getMetricName() {
        return metricName;
    }

    public int getPeriod() {
        return period;
    }
}
