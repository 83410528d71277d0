/*
 * Quartz job that starts one gateway's monitoring at a set time each day, plus static helpers that
 * register, remove and check that job by name. Registration stores the gateway type and alias in
 * the job data map. When the trigger fires, Quartz creates an instance and calls execute, which
 * reads both values back and calls GatewayManager.start with the deployed Vert.x instance. Job
 * names join the "GwStart-" prefix with the type and alias through buildJobName, so each gateway
 * has at most one start job.
 */
package com.galnevel.fea.monitor.schedule.job.quartz;

import com.galnevel.fea.monitor.core.GatewayManager;
import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.schedule.QuartzScheduler;
import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.vertx.DeployVerticle;
import com.galnevel.fea.monitor.vertx.response.HttpStrResp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;

/**
 * 每天定时启动任务
 */
public class GwControllerStartJob implements Job {


    private static final Logger LOGGER = LogManager.getLogger(GwControllerStartJob.class);

    private static final String PREFIX_JOB_NAME = "GwStart-";

    public static HttpStrResp registerJob(GatewayTypeEnum gatewayType, String aliasName, String startHour, String startMinute) {
        // A null type, or an alias, hour or minute that CommonUtil.emptyCheck reports, is rejected
        // before any name or cron is built.
        if (null == gatewayType || CommonUtil.emptyCheck(aliasName, startHour, startMinute)) {
            LOGGER.warn("invalid params, {} {} startHour {} startMinute {}", gatewayType, aliasName, startHour, startMinute);
            return new HttpStrResp("不合法参数", false);
        }
        String jobName = QuartzJobHelper.buildJobName(PREFIX_JOB_NAME, gatewayType, aliasName);
        JobDataMap jobDataMap = new JobDataMap();
        jobDataMap.put(QuartzJobHelper.GATEWAY_TYPE_KEY, gatewayType);
        jobDataMap.put(QuartzJobHelper.ALIAS_NAME_KEY, aliasName);
        // Throws IllegalArgumentException for an out-of-range hour or minute; it is not caught
        // here.
        String cron = QuartzJobHelper.buildCron(startHour, startMinute);
        return QuartzScheduler.INSTANCE.submit(jobName, jobDataMap, GwControllerStartJob.class, cron);
    }

    public static HttpStrResp deregisterJob(GatewayTypeEnum gatewayType, String aliasName) {
        String jobName = QuartzJobHelper.buildJobName(PREFIX_JOB_NAME, gatewayType, aliasName);
        // The job and its trigger share one name, so the same string is passed for both.
        return QuartzScheduler.INSTANCE.removeJob(jobName, jobName);
    }

    /**
     * False means either that no job exists or that the check itself failed; the failure is only
     * logged.
     */
    public static boolean checkExists(GatewayTypeEnum gatewayType, String aliasName) {
        String jobName = QuartzJobHelper.buildJobName(PREFIX_JOB_NAME, gatewayType, aliasName);
        try {
            return QuartzScheduler.INSTANCE.checkExists(jobName);
        } catch (SchedulerException cause) {
            LOGGER.warn("{} check job exist fail. {}", jobName, cause);
        }
        return false;
    }

    @Override
    public void execute(JobExecutionContext context) {
        // 启动监控服务
        GatewayTypeEnum gatewayType = (GatewayTypeEnum) context.getJobDetail().getJobDataMap().get(QuartzJobHelper.GATEWAY_TYPE_KEY);
        // The values are read from the map that registerJob filled, so the keys must match
        // QuartzJobHelper's constants.
        String aliasName = context.getJobDetail().getJobDataMap().getString(QuartzJobHelper.ALIAS_NAME_KEY);
        try {
            // A failed response is logged and ends the run; exceptions are caught and logged, so
            // none reaches Quartz and the daily trigger keeps its schedule.
            HttpStrResp startResp = GatewayManager.getInstance().start(DeployVerticle.getInstance().getVertx(), gatewayType, aliasName);
            if (!startResp.getSuccess()) {
                LOGGER.warn("{} {} timing start failed. {}", gatewayType, aliasName, startResp.getMessage());
                return;
            }
            LOGGER.info("{} {} timing start success.", gatewayType, aliasName);
        } catch (Exception cause) {
            LOGGER.warn("{} {} timing start failed.", gatewayType, aliasName, cause);
        }
    }
}
