/*
 * Builds daily cron expressions and job names for the start and stop jobs, and holds the data-map
 * keys both job classes use to pass the gateway type and alias to execute.
 */
package com.galnevel.fea.monitor.schedule.job.quartz;

import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.utils.HourMinuteRegex;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Job构建辅助类
 */
class QuartzJobHelper {

    private static final Logger LOGGER = LogManager.getLogger(QuartzJobHelper.class);
    private static final String CRON_PREFIX = "0 ";
    private static final String CRON_POSTFIX = " * * ? *";

    static final String GATEWAY_TYPE_KEY = "gatewayTypeKey";
    static final String ALIAS_NAME_KEY = "aliasNameKey";

    /**
     * Throwing here blocks any instance, even one created through reflection.
     */
    private QuartzJobHelper() {
        throw new UnsupportedOperationException("static class");
    }

    /**
     * Example: hour "8" and minute "30" give "0 30 8 * * ? *", which fires at second 0 of 08:30 on
     * every day of every month and year. Both parts must first pass HourMinuteRegex.
     */
    static String buildCron(String hour, String minute) {
        if (!HourMinuteRegex.legalHour(hour) || !HourMinuteRegex.legalMinute(minute)) {
            LOGGER.warn("illegal argument hour {} minute {}", hour, minute);
            throw new IllegalArgumentException("illegal argument hour and minute.");
        }
        return CRON_PREFIX + minute + " " + hour + CRON_POSTFIX;
    }

    static String buildJobName(String prefixName, GatewayTypeEnum gatewayType, String aliasName) {
        // gatewayType must not be null, because getType is called on it.
        return CommonUtil.joinStrWithUnderline(prefixName, gatewayType.getType(), aliasName);
    }
}
