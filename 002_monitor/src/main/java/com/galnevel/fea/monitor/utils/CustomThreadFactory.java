/*
 * Creates threads for a pool, naming each from a fixed prefix and a per-factory counter and giving
 * each the daemon flag passed to the constructor.
 */
package com.galnevel.fea.monitor.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description: 线程池里面新起线程时使用的factory
 */
public class CustomThreadFactory implements ThreadFactory {
    private AtomicInteger threadNum = new AtomicInteger(1);
    private final String threadNamePrefix;
    private final boolean daemon;

    public CustomThreadFactory(String namePrefix, boolean daemon) {
        this.threadNamePrefix = namePrefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The counter starts at 1 and getAndIncrement is atomic, so concurrent calls on one
        // factory get distinct names, e.g. prefix "worker" gives "worker_1", then "worker_2".
        String threadName = this.threadNamePrefix + "_" + this.threadNum.getAndIncrement();
        Thread t = new Thread(r, threadName);
        t.setDaemon(this.daemon);
        return t;
    }

}
