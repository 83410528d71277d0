/*
 * Keeps a bounded queue of timestamped reducer snapshots and answers questions over the last N of
 * them. If the inverse is VoidOP, each snapshot comes from getValueAndReset, so it is a delta and
 * a window is the sum of deltas. Otherwise snapshots are cumulative and a window is newest minus
 * oldest through the inverse. setWindowSize must raise the window before getValue or getSamples
 * can ask for it.
 */
package com.galnevel.fea.mvar.detail;

import com.galnevel.fea.mvar.binaryop.VoidOP;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ReducerSampler<T> extends Sampler {
    private static final int MAX_SECONDS_LIMIT = 3600;
    private static final int INIT_SECONDS_SIZE = 1;

    private AbstractReducer<T> reducer;
    private ReentrantLock lock = new ReentrantLock();
    private int windowSize = INIT_SECONDS_SIZE;
    private BoundedQueue<Sample<T>> windowQueue = new BoundedQueue<>(2);

    public ReducerSampler(AbstractReducer<T> r) {
        reducer = r;
        // The baseline sample is taken at construction, so one further sample makes a window
        // available.
        takeSample();
    }

    @Override
    public void takeSample() {
        Sample<T> latest;
        if (reducer.getInvOp() instanceof VoidOP) {
            latest = new Sample<>(reducer.getValueAndReset(), DetailUtils.getMicroSeconds());
        } else {
            latest = new Sample<>(reducer.getValue(), DetailUtils.getMicroSeconds());
        }
        lock.lock();
        try {
            windowQueue.elimPush(latest);
        } catch (Exception e) {
            throw new RuntimeException("takeSample fail", e);
        } finally {
            lock.unlock();
        }
    }

    public Sample<T> getValue(int windowSize) {
        if (windowSize <= 0 || windowSize > this.windowSize) {
            throw new IllegalArgumentException("Invalid windows Size:" + windowSize);
        }
        lock.lock();
        try {
            // Fewer than two samples yield null, since a window needs a baseline and a newer
            // sample.
            if (windowQueue.size() <= 1) {
                return null;
            }
            // bottom(i) is i steps back from the newest sample, bottom(). If fewer older samples
            // exist, top(), the oldest held, becomes the baseline. Example: for samples s0..s5
            // with windowSize 3, the baseline is s2. The result is s5+s4+s3 for reset reducers, or
            // s5 minus s2 otherwise, over the span t5-t2.
            Sample<T> oldest = windowQueue.bottom(windowSize);
            if (null == oldest) {
                oldest = windowQueue.top();
            }
            Sample<T> latest;
            Sample<T> result = new Sample<T>(null);
            latest = windowQueue.bottom();
            if (latest == oldest) {
                throw new RuntimeException("ReducerSampler latest == oldest");
            }
            if (reducer.getInvOp() instanceof VoidOP) {
                // The fold starts from getCloneInstance of the newest data, because operators such
                // as AddPercentileSamples change their left operand.
                T v = DetailUtils.getCloneInstance(latest.getData());
                int i = 1;
                Sample<T> e;
                while (true) {
                    if ((e = windowQueue.bottom(i)) == oldest) {
                        break;
                    }
                    v = reducer.getOp().operator(v, e.getData());
                    i++;
                }
                result.setData(v);
            } else {
                T v = DetailUtils.getCloneInstance(latest.getData());
                v = reducer.getInvOp().operator(v, oldest.getData());
                result.setData(v);
            }
            // The result's time is the span between the baseline and the newest sample, not a
            // timestamp.
            result.setTimeUs(latest.getTimeUs() - oldest.getTimeUs());
            return result;
        } catch (Exception e) {
            throw new RuntimeException("ReducerSampler getValue error:", e);
        } finally {
            lock.unlock();
        }
    }

    void setWindowSize(int windowSize) {
        lock.lock();
        try {
            // The window may only grow, up to 3600; a smaller request keeps it. Capacity is one
            // more for the baseline sample.
            if (windowSize <= 0 || windowSize > MAX_SECONDS_LIMIT) {
                throw new IllegalArgumentException(" Invalid windows size:" + windowSize);
            }
            if (windowSize <= this.windowSize) {
                return;
            }
            this.windowSize = windowSize;
            windowQueue.ensureCapacity(windowSize + 1);
        } finally {
            lock.unlock();
        }
    }

    List<T> getSamples(int windowSize) {
        if (windowSize <= 0 || windowSize > this.windowSize) {
            throw new IllegalArgumentException("Invalid windows size:" + windowSize);
        }
        List<T> result = new ArrayList<>();
        lock.lock();
        try {
            if (windowQueue.size() <= 1) {
                return result;
            }
            // Uses the same baseline as getValue but includes the newest sample. Data comes back
            // newest first, without the baseline.
            Sample<T> oldest = windowQueue.bottom(windowSize);
            if (null == oldest) {
                oldest = windowQueue.top();
            }
            int i = 0;
            Sample<T> e;
            while (true) {
                if ((e = windowQueue.bottom(i)) == oldest) {
                    break;
                }
                result.add(e.getData());
                i++;
            }
        } finally {
            lock.unlock();
        }
        return result;
    }
}
