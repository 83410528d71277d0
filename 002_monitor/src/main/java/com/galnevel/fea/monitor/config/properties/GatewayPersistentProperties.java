/*
 * Holds the batching settings for persisting gateway data in static fields with built-in defaults,
 * filled from the already parsed key map by GatewayMonitorProperties.initConfig.
 */
package com.galnevel.fea.monitor.config.properties;

import java.util.Map;

/**
 * 「描述」：GatewayMonitor网关运行数据持久化专有配置
 *
 */
public class GatewayPersistentProperties {

    private GatewayPersistentProperties() {
        throw new UnsupportedOperationException("static class");
    }

    /**
     * Defaults used until init runs or when a key is absent: batching on, a batch size of 500, a
     * period of 1000 and a queue capacity of 20000.
     */
    private static boolean enableDataBatchInsert = true;
    private static int dataMaxBatchNum = 500;
    private static int dataBatchPeriod = 1000;
    private static int dataPersistentQueueCapacity = 20000;

    /**
     * 初始化网关数据持久化相关参数
     *
     * @param mapProps map对象
     */
    static void init(Map<String, String> mapProps) {
        // A key that is missing or empty keeps the current value, and a non-numeric integer throws
        // NumberFormatException to the caller.
        enableDataBatchInsert = PropertiesHelper.getBooleanProperty(mapProps, "enable.data.batch.insert",
                enableDataBatchInsert);
        dataMaxBatchNum = PropertiesHelper.getIntProperty(mapProps, "data.max.batch.num",
                dataMaxBatchNum);
        dataBatchPeriod = PropertiesHelper.getIntProperty(mapProps, "data.batch.period",
                dataBatchPeriod);
        dataPersistentQueueCapacity = PropertiesHelper.getIntProperty(mapProps, "data.persistent.queue.capacity",
                dataPersistentQueueCapacity);
    }

    public static boolean getEnableDataBatchInsert() {
        return enableDataBatchInsert;
    }

    public static int getDataMaxBatchNum() {
        return dataMaxBatchNum;
    }

    public static int getDataBatchPeriod() {
        return dataBatchPeriod;
    }

    public static int getDataPersistentQueueCapacity() {
        return dataPersistentQueueCapacity;
    }
}
