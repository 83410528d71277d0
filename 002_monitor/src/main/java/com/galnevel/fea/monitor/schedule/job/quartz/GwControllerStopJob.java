/*
 * Quartz job that stops one gateway's monitoring at a set time each day, paired with
 * GwControllerStartJob through QuartzScheduler.registerStartAndStopJob. registerJob checks its
 * inputs, stores the gateway type and alias in the job data map, and submits a daily cron built
 * from the stop hour and minute. When the trigger fires, execute reads the two values back and
 * calls GatewayManager.stop, logging either outcome. Names use the "GwStop-" prefix, so the stop
 * and start jobs for the same gateway never share a name.
 */
package com.galnevel.fea.monitor.schedule.job.quartz;

import com.galnevel.fea.monitor.core.GatewayManager;
import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.schedule.QuartzScheduler;
import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.vertx.response.HttpStrResp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;

/**
 * 每天定时停止任务
 */
public class GwControllerStopJob implements Job {

    private static final Logger LOGGER = LogManager.getLogger(GwControllerStopJob.class);
    private static final String PREFIX_JOB_NAME = "GwStop-";

    public static HttpStrResp registerJob(GatewayTypeEnum gatewayType, String aliasName, String stopHour, String stopMinute) {
        // Checked before the job name is built; failure returns a response instead of throwing.
        if (null == gatewayType || CommonUtil.emptyCheck(aliasName, stopHour, stopMinute)) {
            LOGGER.warn("invalid params, {} {} stopHour {} stopMinute {}", gatewayType, aliasName, stopHour, stopMinute);
            return new HttpStrResp("不合法参数", false);
        }
        String jobName = QuartzJobHelper.buildJobName(PREFIX_JOB_NAME, gatewayType, aliasName);
        JobDataMap jobDataMap = new JobDataMap();
        jobDataMap.put(QuartzJobHelper.GATEWAY_TYPE_KEY, gatewayType);
        jobDataMap.put(QuartzJobHelper.ALIAS_NAME_KEY, aliasName);
        // An hour or minute outside the accepted range makes buildCron throw
        // IllegalArgumentException out of this method.
        String cron = QuartzJobHelper.buildCron(stopHour, stopMinute);
        return QuartzScheduler.INSTANCE.submit(jobName, jobDataMap, GwControllerStopJob.class, cron);
    }

    public static HttpStrResp deregisterJob(GatewayTypeEnum gatewayType, String aliasName) {
        String jobName = QuartzJobHelper.buildJobName(PREFIX_JOB_NAME, gatewayType, aliasName);
        // The name is passed as both job name and trigger name because submit gives the trigger
        // the job's name.
        return QuartzScheduler.INSTANCE.removeJob(jobName, jobName);
    }

    /**
     * A SchedulerException is logged at error level and turned into false, so callers cannot tell
     * it apart from a missing job.
     */
    public static boolean checkExists(GatewayTypeEnum gatewayType, String aliasName) {
        String jobName = QuartzJobHelper.buildJobName(PREFIX_JOB_NAME, gatewayType, aliasName);
        try {
            return QuartzScheduler.INSTANCE.checkExists(jobName);
        } catch (SchedulerException e) {
            LOGGER.error("check job exist {}", jobName, e);
            return false;
        }
    }

    @Override
    public void execute(JobExecutionContext context) {
        // 停止监控服务
        GatewayTypeEnum gatewayType = (GatewayTypeEnum) context.getJobDetail().getJobDataMap().get(QuartzJobHelper.GATEWAY_TYPE_KEY);
        // Both values must have been stored under QuartzJobHelper's keys by registerJob.
        String aliasName = context.getJobDetail().getJobDataMap().getString(QuartzJobHelper.ALIAS_NAME_KEY);
        try {
            // Unlike the start job, stopping needs no Vert.x instance; any exception is caught so
            // the trigger stays scheduled for the next day.
            HttpStrResp stopResp = GatewayManager.getInstance().stop(gatewayType, aliasName);
            if (!stopResp.getSuccess()) {
                LOGGER.warn("{} {} timing stop failed. {}", gatewayType, aliasName, stopResp.getMessage());
                return;
            }
            LOGGER.info("{} {} timing stop success.", gatewayType, aliasName);
        } catch (Exception cause) {
            LOGGER.warn("{} {} timing stop failed.", gatewayType, aliasName, cause);
        }
    }
}
