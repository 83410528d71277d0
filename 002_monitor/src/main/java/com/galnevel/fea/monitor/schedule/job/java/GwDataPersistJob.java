/*
 * Periodically tells the persistence pool to submit the real-time data it is holding.
 * registerSchedule puts one instance on the given executor at a fixed rate, first running one
 * period after registration.
 */
package com.galnevel.fea.monitor.schedule.job.java;

import com.galnevel.fea.monitor.config.properties.GatewayPersistentProperties;
import com.galnevel.fea.monitor.core.persistent.GwDataPersistentPool;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 定时向数据持久化池提交 待持久化实时数据.
 */
public class GwDataPersistJob implements Runnable {

    private static final Logger LOGGER = LogManager.getLogger(GwDataPersistJob.class);

    /**
     * Read once when the class loads and used as milliseconds for both the initial delay and the
     * period.
     */
    private static final int PERIOD = GatewayPersistentProperties.getDataBatchPeriod();

    public static void registerSchedule(ScheduledThreadPoolExecutor scheduledExecutor) {
        scheduledExecutor.scheduleAtFixedRate(new GwDataPersistJob(), PERIOD, PERIOD, TimeUnit.MILLISECONDS);
    }

    @Override
    public void run() {
        // Catching every exception keeps the task alive, because with scheduleAtFixedRate an
        // exception that escapes run cancels all later runs.
        try {
            GwDataPersistentPool.getInstance().submitPersist();
            LOGGER.debug("GwData submit Persist. period {}", PERIOD);
        } catch (Exception cause) {
            LOGGER.warn("", cause);
        }
    }
}
