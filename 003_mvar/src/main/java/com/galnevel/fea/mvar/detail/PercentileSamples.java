/*
 * Splits recorded values into 32 magnitude intervals, each created on first use with the same
 * sample size, and keeps a total count across them. AddLatency fills intervals by index and moves
 * counts between the local and global totals. merge folds another set in interval by interval.
 * combineOf builds a fresh set from several sources in proportion to their counts. getNumber reads
 * a percentile by walking the intervals in index order.
 */
package com.galnevel.fea.mvar.detail;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class PercentileSamples implements IClone<PercentileSamples>, Cloneable {
    private static final int NUM_INTERVAL = 32;
    private final int sampleSize;
    private long numAdded;
    private PercentileInterval[] intervals;    //an array of percentile intervals

    public PercentileSamples(int sampleSize) {
        this.sampleSize = sampleSize;
        intervals = new PercentileInterval[NUM_INTERVAL];
    }

    PercentileInterval getIntervalAt(int index) {
        if (null == intervals[index]) {
            intervals[index] = new PercentileInterval(sampleSize);
        }
        return intervals[index];
    }

    void addNumAdded(long added) {
        numAdded += added;
    }

    @Override
    public PercentileSamples clone() {
        try {
            PercentileSamples newInstance = (PercentileSamples) super.clone();
            newInstance.intervals = new PercentileInterval[NUM_INTERVAL];
            for (int i = 0; i < NUM_INTERVAL; i++) {
                if (null != intervals[i]) {
                    newInstance.intervals[i] = intervals[i].clone();
                }
            }
            return newInstance;
        } catch (Exception e) {
            throw new RuntimeException("PercentileSamples clone error:", e);
        }
    }

    public int getNumber(double ratio) {
        // The rank n is ceil(ratio * numAdded), clamped to numAdded. A rank of 0, from a zero
        // ratio or an empty set, returns 0.
        long n = (int) Math.ceil(ratio * numAdded);
        if (n > numAdded) {
            n = numAdded;
        } else if (0 == n) {
            return 0;
        }

        // n loses each interval's count until it falls inside one, and is then scaled to that
        // interval's samples. Example: 1000 values at ratio 0.99 give n = 990. With 600 values in
        // interval 0 and 400 values with 256 samples in interval 1, n becomes 390 and sampleN =
        // 390*256/400 = 249, so sorted sample 248 is returned.
        for (int i = 0; i < NUM_INTERVAL; i++) {
            if (null != intervals[i]) {
                PercentileInterval invl = intervals[i];
                if (n <= invl.getNumAdded()) {
                    long sampleN = n * invl.getNumSamples() / invl.getNumAdded();
                    if (sampleN < 0 || sampleN > invl.getNumSamples()) {
                        throw new RuntimeException("getNumber calcu error->sampleN:" + sampleN);
                    }
                    if (sampleN > 0) {
                        return invl.getSampleAt((int) (sampleN - 1));
                    } else {
                        return invl.getSampleAt(0);
                    }
                }
                n -= invl.getNumAdded();
            }
        }
        throw new RuntimeException("getNumber calcu error");
    }

    void merge(PercentileSamples rhs) {
        // Each non-empty rhs interval must satisfy PercentileInterval.merge: no larger than this
        // set's sample size, and holding all of its values.
        numAdded += rhs.numAdded;
        for (int i = 0; i < NUM_INTERVAL; i++) {
            if (rhs.intervals[i] != null && !rhs.intervals[i].isEmpty()) {
                getIntervalAt(i).merge(rhs.intervals[i]);
            }
        }
    }

    public void combineOf(List<PercentileSamples> list) {
        // The set must start empty, because the totals are added rather than replaced.
        if (numAdded > 0) {
            throw new RuntimeException("PercentileSamples not empty");
        }
        for (PercentileSamples sample : list) {
            numAdded += sample.numAdded;
        }
        for (int i = 0; i < NUM_INTERVAL; i++) {
            int total = 0;
            int totalSample = 0;
            for (PercentileSamples sample : list) {
                if (null != sample.intervals[i]) {
                    total += sample.intervals[i].getNumAdded();
                    totalSample += sample.intervals[i].getNumSamples();
                }
            }
            if (0 == total) {
                continue;
            }
            // Each source contributes samples in proportion to its share of this index's total.
            // Two 256-slot intervals holding 300 and 100 of 400 values give about 192 and 64. If
            // the total fits in a source's interval, all of that source's samples are taken. The
            // source intervals' sample order is permuted.
            for (PercentileSamples sample : list) {
                if (null != sample.intervals[i] && !sample.intervals[i].isEmpty()) {
                    PercentileInterval invl = sample.intervals[i];
                    int remain;
                    if (total <= invl.getSelfSampleSize()) {
                        remain = invl.getNumSamples();
                        getIntervalAt(i).mergeWithExpectation(invl, remain);
                    } else {
                        long b = invl.getNumAdded();
                        remain = (int) Math.min(DetailUtils.roundOfExpectation(b * invl.getSelfSampleSize(), total), invl.getNumSamples());
                        getIntervalAt(i).mergeWithExpectation(invl, remain);
                    }
                }
            }
        }
    }

    public void describe(StringBuilder sb) {
        sb.append("{numAdded=").append(numAdded);
        for (int i = 0; i < NUM_INTERVAL; i++) {
            if (null != intervals[i] && !intervals[i].isEmpty()) {
                sb.append("Interval[").append(i).append("]=");
                intervals[i].describe(sb);
            }
        }
        sb.append("}");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PercentileSamples samples = (PercentileSamples) o;
        return sampleSize == samples.sampleSize && numAdded == samples.numAdded && Arrays.equals(intervals, samples.intervals);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(sampleSize, numAdded);
        result = 31 * result + Arrays.hashCode(intervals);
        return result;
    }
}
