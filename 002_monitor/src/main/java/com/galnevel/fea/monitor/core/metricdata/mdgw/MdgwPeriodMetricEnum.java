/*
 * Describes each market-data gateway metric by a code and a collection period and builds the
 * protobuf descriptor sent for it. Static info uses the low-frequency period, per-task run-time
 * metrics use the high-frequency period, and the task-output metric uses the no-schedule constant.
 */
package com.galnevel.fea.monitor.core.metricdata.mdgw;

import com.galnevel.fea.monitor.GatewayMonitorConstant;
import com.galnevel.fea.monitor.config.properties.GatewayMonitorProperties;
import com.galnevel.fea.monitor.protobuf.Login;

/**
 * @Description 行情网关采集指标枚举
 */
public enum MdgwPeriodMetricEnum {

    /**
     * 静态数据指标
     */
    STATIC_INFO("M001", lfSecond()),
    /**
     * 行情任务运行数据指标
     */
    MD_METRIC("M002", hfSecond()),
    /**
     * 文件任务运行数据指标
     */
    FILE_METRIC("M003", hfSecond()),
    /**
     * 转发任务运行数据指标
     */
    FORWARD_METRIC("M004", hfSecond()),
    /**
     * 任务输出统计指标
     */
    TASK_OUTPUT_METRIC("M005", noSchedulePeriod()),
    ;

    private final String metricName;

    private final int period;

    MdgwPeriodMetricEnum(String metricName, int period) {
        this.metricName = metricName;
        this.period = period;
    }

    /**
     * These helpers run in the constant arguments during enum class initialization, so each
     * constant keeps the value GatewayMonitorProperties returned at that moment and never rereads
     * it.
     */
    public static int lfSecond() {
        return GatewayMonitorProperties.getMdgwLfDataCollectPeriod();
    }

    public static int hfSecond() {
        return GatewayMonitorProperties.getMdgwHfDataCollectPeriod();
    }

    public static int noSchedulePeriod() {
        return GatewayMonitorConstant.NO_SCHEDULE_PERIOD;
    }

    /**
     * The argument becomes the monitor type; STATIC_INFO is built with "" since it belongs to no
     * task.
     */
    public Login.MetricP buildMetricP(String taskName) {
        Login.MetricP.Builder builder = Login.MetricP.newBuilder();
        builder.setMonitorType(taskName).setMetricName(metricName).setPeriod(period);
        return builder.build();
    }

    public String getMetricName() {
        return metricName;
    }

    public int getPeriod() {
        return period;
    }
}
