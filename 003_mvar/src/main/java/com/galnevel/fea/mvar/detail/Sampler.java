/*
 * Runs one background thread that, after a one-second delay and then once per second, asks every
 * registered sampler to take a sample. Samplers register through schedule. The shared list holds
 * them only by weak references and one static lock guards it, so a sampler stops being sampled
 * once nothing else keeps it reachable. The next pass prunes its cleared reference. Each pass
 * copies the live samplers under the lock, calls takeSample on them outside it, and then records
 * the pass's elapsed time.
 */
package com.galnevel.fea.mvar.detail;

import com.galnevel.fea.mvar.DefaultVariable;
import com.galnevel.fea.mvar.TimeElapse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class Sampler {
    private static final Logger LOGGER = LogManager.getLogger(Sampler.class);
    private static final ReentrantLock LOCK = new ReentrantLock();
    private static final List<WeakReference<Sampler>> WEAK_SAMPLERS =
            new ArrayList<WeakReference<Sampler>>();
    private static final ScheduledExecutorService SAMPLER_EXECUTOR;
    private static final int SAMPLE_INTERVAL = 1000; // in millis

    static {
        SAMPLER_EXECUTOR = Executors.newScheduledThreadPool(1);
        // Without this catch, an exception escaping one pass would make the fixed-rate schedule
        // cancel all later passes.
        SAMPLER_EXECUTOR.scheduleAtFixedRate(
                () -> {
                    try {
                        run();
                    } catch (Exception e) {
                        LOGGER.warn("sampler exception:", e);
                    }
                },
                SAMPLE_INTERVAL, SAMPLE_INTERVAL, TimeUnit.MILLISECONDS);
    }

    /**
     * Counts every reference still in the list, including ones already cleared but not yet pruned
     * by the next pass.
     */
    public static int getSamplerCount() {
        LOCK.lock();
        try {
            return WEAK_SAMPLERS.size();
        } finally {
            LOCK.unlock();
        }
    }

    public abstract void takeSample();

    public void schedule() {
        LOCK.lock();
        try {
            WEAK_SAMPLERS.add(new WeakReference<>(this));
        } finally {
            LOCK.unlock();
        }
    }

    private static void run() {
        TimeElapse timeElapse = new TimeElapse();
        List<Sampler> samplers = new ArrayList<>();
        LOCK.lock();
        try {
            Iterator<WeakReference<Sampler>> iterator = WEAK_SAMPLERS.iterator();
            while (iterator.hasNext()) {
                WeakReference<Sampler> weakReference = iterator.next();
                Sampler sampler = weakReference.get();
                if (null == sampler) {
                    iterator.remove();
                } else {
                    samplers.add(sampler);
                }
            }
        } finally {
            LOCK.unlock();
        }
        // Sampling happens after the lock is released, so slow samplers do not block threads
        // calling schedule or getSamplerCount meanwhile.
        for (Sampler sampler : samplers) {
            sampler.takeSample();
        }
        DefaultVariable.SAMPLER_LATENCY.addValue(timeElapse.getMicro());
    }

}
