/*
 * Refreshes a cached callback value once it is older than 100000 microseconds (100 ms). A lock
 * plus a re-check lets concurrent callers that find it stale trigger a single read.
 */
package com.galnevel.fea.mvar;

import com.galnevel.fea.mvar.detail.DetailUtils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Caches the value of a user callback and refreshes it at most once per interval.
 */
public class CachedReader<T> {
    private static final long CACHE_INTERVAL_TIME = 100000; // in microseconds.
    private ReentrantLock lock = new ReentrantLock();
    private IUserCallback<T> readerFn;
    private volatile long modifyTime;
    private volatile T cachedValue;

    public CachedReader(IUserCallback<T> readerFn) {
        this.readerFn = readerFn;
        modifyTime = 0L;
    }

    public T getValue() {
        long now = DetailUtils.getMicroSeconds();
        if (now > modifyTime + CACHE_INTERVAL_TIME) {
            lock.lock();
            try {
                // Re-checked under the lock, so a thread that waited while another refreshed
                // returns the new value without reading again.
                if (now > modifyTime + CACHE_INTERVAL_TIME) {
                    T newValue = readerFn.getValue();
                    // A null result keeps the old value and time, so the next call retries; until
                    // the first non-null read, getValue returns null.
                    if (null != newValue) {
                        cachedValue = newValue;
                        modifyTime = now;
                    }
                }
            } finally {
                lock.unlock();
            }
        }
        return cachedValue;
    }
}
