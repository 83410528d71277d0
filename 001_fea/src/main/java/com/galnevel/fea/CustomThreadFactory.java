/*
 * Thread factory that names each new thread with a fixed prefix, an underscore and a running count
 * starting at 1, and gives every thread the daemon flag chosen at construction.
 */
package com.galnevel.fea;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomThreadFactory implements ThreadFactory {
    private final String threadNamePrefix;
    private final boolean daemon;
    private AtomicInteger createdThreadCount = new AtomicInteger(1);

    /**
     * @param namePrefix name prefix of created threads
     * @param daemon     whether created threads are daemon threads
     */
    public CustomThreadFactory(String namePrefix, boolean daemon) {
        this.threadNamePrefix = namePrefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        // getAndIncrement keeps numbers unique even when threads are created concurrently; for
        // example, prefix "io" yields io_1, then io_2.
        String threadName = threadNamePrefix + "_" + createdThreadCount.getAndIncrement();
        Thread t = new Thread(r, threadName);
        t.setDaemon(daemon);
        return t;
    }
}
