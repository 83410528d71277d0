package com.galnevel.fea;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names threads "prefix_N" and gives them all the same daemon flag.
 */
public class CustomThreadFactory implements ThreadFactory {
    private final String threadNamePrefix;
    private final boolean daemon;
    /**
     * Starts at 1, so the first thread is "prefix_1".
     */
    private AtomicInteger createdThreadCount = new AtomicInteger(1);

    /**
     * Initializes a new instance of the CustomThreadFactory class.
     *
     * @param namePrefix Name prefix of created threads.
     * @param daemon     A value indicating whether to start threads in background.
     */
    public CustomThreadFactory(String namePrefix, boolean daemon) {
        this.threadNamePrefix = namePrefix;
        this.daemon = daemon;
    }

    /**
     * Initializes a new instance of the Thread class to execute a Runnable.
     */
    @Override
    public Thread newThread(Runnable r) {
        // getAndIncrement gives each call its own number even across threads. For example, "oms"
        // yields "oms_1", then "oms_2".
        String threadName = threadNamePrefix + "_" + createdThreadCount.getAndIncrement();
        Thread t = new Thread(r, threadName);
        t.setDaemon(daemon);
        return t;
    }
}
