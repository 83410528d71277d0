/*
 * Wraps one Quartz Scheduler that runs the daily gateway start and stop jobs. start() assigns the
 * scheduler field, and submit, removeJob and checkExists all use it, so start() must run first.
 * Each job and its trigger share one name, held in fixed job and trigger groups.
 * registerStartAndStopJob adds a start job and a stop job for one gateway and rolls back its own
 * half if the other fails. unRegisterStartAndStopJob removes both and only logs the outcome.
 */
package com.galnevel.fea.monitor.schedule;

import com.galnevel.fea.monitor.core.GatewayTypeEnum;
import com.galnevel.fea.monitor.schedule.job.quartz.GwControllerStartJob;
import com.galnevel.fea.monitor.schedule.job.quartz.GwControllerStopJob;
import com.galnevel.fea.monitor.utils.CommonUtil;
import com.galnevel.fea.monitor.vertx.response.HttpStrResp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 统一 Quartz 定时器
 */
public class QuartzScheduler {

    private static final Logger LOGGER = LogManager.getLogger(QuartzScheduler.class);

    private static final String JOB_GROUP_NAME = "GwJobGroup";
    private static final String TRIGGER_GROUP_NAME = "GwTriggerGroup";

    /**
     * Built eagerly when the class loads; the scheduler itself is created only in start().
     */
    public static final QuartzScheduler INSTANCE = new QuartzScheduler();

    private Scheduler scheduler;

    private QuartzScheduler() {

    }

    public void start() {
        try {
            // If getScheduler throws, the field stays null and the failure is only logged.
            scheduler = new StdSchedulerFactory().getScheduler();
            scheduler.start();
        } catch (Exception cause) {
            LOGGER.warn("quartz start fail.", cause);
        }
    }
    /**
     * 添加QuartzJob
     */
    public HttpStrResp submit(String jobName, JobDataMap jobDataMap,
                              Class<? extends Job> job, String cron) {
        // The cron is checked before the scheduler is touched, so an illegal expression returns a
        // failed response without any Quartz call.
        if (!CommonUtil.legalCron(cron)) {
            LOGGER.warn("job {} cron {} illegal", jobName, cron);
            return new HttpStrResp(jobName + "不合法cron表达式" + cron, false);
        }
        try {
            // A name that already exists is rejected rather than replaced; submitting the same
            // name twice returns failure and leaves the first job unchanged.
            if (checkExists(jobName)) {
                LOGGER.warn("job {} exist.", jobName);
                return new HttpStrResp(jobName + "定时Job已存在", false);
            }

            // A firing that is missed, for example while the scheduler was down at the set time,
            // runs once as soon as it is noticed, and then the normal daily schedule goes on.
            CronScheduleBuilder cronBuilder = CronScheduleBuilder.cronSchedule(cron)
                    .withMisfireHandlingInstructionFireAndProceed();

            JobDetail jobDetail = JobBuilder.newJob(job)
                    .withIdentity(jobName, JOB_GROUP_NAME)
                    .setJobData(jobDataMap)
                    .build();
            // The trigger reuses jobName in the trigger group, so removeJob must be given that
            // same name as triggerName. startNow only sets the start time; the cron decides when
            // it fires.
            Trigger trigger = TriggerBuilder.newTrigger()
                    .withIdentity(jobName, TRIGGER_GROUP_NAME)
                    .startNow()
                    .withSchedule(cronBuilder)
                    .build();
            scheduler.scheduleJob(jobDetail, trigger);
            return new HttpStrResp(jobName + "定时Job添加成功", true);
        } catch (SchedulerException e) {
            LOGGER.error("job {} cron {}", jobName, cron, e);
            return new HttpStrResp(jobName + "定时Job添加失败", false);
        }
    }

    /**
     * 移除QuartzJob
     */
    public HttpStrResp removeJob(String jobName, String triggerName) {
        try {
            // Existence is checked by the job key alone; a missing job returns failure before any
            // pause or delete.
            if (!checkExists(jobName)) {
                return new HttpStrResp(jobName + "定时Job不存在", false);
            }
            JobKey jobKey = JobKey.jobKey(jobName, JOB_GROUP_NAME);
            TriggerKey triggerKey = TriggerKey.triggerKey(triggerName, TRIGGER_GROUP_NAME);
            // Pausing first keeps the trigger from firing while it and the job are being removed;
            // Quartz's deleteJob also drops any triggers still attached to the job.
            scheduler.pauseTrigger(triggerKey);
            scheduler.pauseJob(jobKey);
            scheduler.unscheduleJob(triggerKey);
            scheduler.deleteJob(jobKey);
            return new HttpStrResp(jobName + "定时Job取消成功", true);
        } catch (SchedulerException e) {
            LOGGER.warn("job {}", jobName, e);
            return new HttpStrResp(jobName + "定时Job取消失败", false);
        }
    }

    /**
     * 判断指定定时Job是否存在
     */
    public boolean checkExists(String jobName) throws SchedulerException {
        JobKey jobKey = JobKey.jobKey(jobName, JOB_GROUP_NAME);
        return scheduler.checkExists(jobKey);
    }

    /**
     * Both jobs must register; if either fails, the one this call registered is deregistered, so
     * jobs that were already there stay.
     */
    public boolean registerStartAndStopJob(GatewayTypeEnum gatewayType, String aliasName,
                                           String beginHour, String beginMinute,
                                           String endHour, String endMinute) {
        // 任一添加失败则整体回退
        HttpStrResp startJobResp = GwControllerStartJob.registerJob(gatewayType, aliasName, beginHour, beginMinute);
        // The stop job is tried even when the start job failed, so both messages reach the log. An
        // illegal hour or minute makes buildCron throw IllegalArgumentException, which passes out
        // of this method instead of producing false.
        HttpStrResp stopJobResp = GwControllerStopJob.registerJob(gatewayType, aliasName, endHour, endMinute);
        if (startJobResp.getSuccess() && stopJobResp.getSuccess()) {
            LOGGER.info("{} {} submit timing start[{}:{}] and stop[{}:{}].",
                    gatewayType, aliasName, beginHour, beginMinute, endHour, endMinute);
            return true;
        } else {
            LOGGER.warn("{} {} submit timing start[{}:{}] {} and stop[{}:{}] {}.",
                    gatewayType, aliasName, beginHour, beginMinute, startJobResp.getMessage(),
                    endHour, endMinute, stopJobResp.getMessage()
            );
            // Example: start succeeds and stop fails because its name is taken, so only the new
            // start job is deregistered.
            if (startJobResp.getSuccess()) {
                GwControllerStartJob.deregisterJob(gatewayType, aliasName);
            }
            if (stopJobResp.getSuccess()) {
                GwControllerStopJob.deregisterJob(gatewayType, aliasName);
            }
            return false;
        }
    }

    /**
     * Both removals are attempted regardless of each other's result; failures such as a job that
     * does not exist are only logged, and nothing is returned.
     */
    public void unRegisterStartAndStopJob(GatewayTypeEnum gatewayType, String aliasName) {
        HttpStrResp startResp = GwControllerStartJob.deregisterJob(gatewayType, aliasName);
        HttpStrResp stopResp = GwControllerStopJob.deregisterJob(gatewayType, aliasName);
        if (startResp.getSuccess() && stopResp.getSuccess()) {
            LOGGER.debug("{} {} cancel timing startJob {} and stopJob {}.",
                    gatewayType, aliasName, startResp.getSuccess(), stopResp.getSuccess());
        } else {
            LOGGER.warn("{} {} cancel timing startJob {} {}  and stopJob {}{}.",
                    gatewayType, aliasName,
                    startResp.getMessage(), startResp.getSuccess(),
                    stopResp.getMessage(), stopResp.getSuccess());
        }
    }

}
