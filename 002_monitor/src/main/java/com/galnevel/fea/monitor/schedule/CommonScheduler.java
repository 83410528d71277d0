/*
 * Holds one process-wide ScheduledThreadPoolExecutor with two threads from a named
 * CustomThreadFactory. The holder class creates it on the first getInstance call. Callers register
 * periodic tasks on the executor that getScheduledExecutor returns.
 */
package com.galnevel.fea.monitor.schedule;

import com.galnevel.fea.monitor.utils.CustomThreadFactory;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 通用定时器.
 */
public class CommonScheduler {

    private static final CustomThreadFactory THREAD_FACTORY = new CustomThreadFactory("CommonScheduler", true);
    private static final int SCHEDULE_THREAD = 2;

    private ScheduledThreadPoolExecutor scheduledExecutor =
            new ScheduledThreadPoolExecutor(SCHEDULE_THREAD, THREAD_FACTORY);

    private static class CommonSchedulerHolder {
        private static final CommonScheduler INSTANCE = new CommonScheduler();
    }

    private CommonScheduler() {
        // Cancelled tasks leave the work queue at once instead of staying there until their delay
        // runs out.
        scheduledExecutor.setRemoveOnCancelPolicy(true);
    }

    public static CommonScheduler getInstance() {
        return CommonSchedulerHolder.INSTANCE;
    }

    public ScheduledThreadPoolExecutor getScheduledExecutor() {
        return scheduledExecutor;
    }
}
