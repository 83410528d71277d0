/*
 * Keeps a bounded random sample of int values in one array. add32 appends until the array is full.
 * merge and mergeWithExpectation fold another interval in while keeping at most selfSampleSize
 * samples. getSampleAt sorts the filled prefix lazily so values can be read by rank. numAdded
 * counts every value represented and can exceed numSamples once merging drops samples; readers
 * scale by the ratio of the two.
 */
package com.galnevel.fea.mvar.detail;

import java.util.Arrays;
import java.util.Objects;

/**
 * Perform effective sampling on continuously input data to calculate percentiles.
 * Using reservoir sampling, you can obtain a simple random sample of size k
 * without replacement from a population of size n
 */
public class PercentileInterval implements IClone<PercentileInterval>, Cloneable {
    static final int GLOBAL_SAMPLE_SIZE = 256;
    static final int THREAD_SAMPLE_SIZE = 32;
    private final int selfSampleSize; // sample size
    private boolean sorted;  //bool for get samples in order
    private int[] samples;  //array for storage samples
    private int numSamples;  // count for samples added
    private long numAdded;   //count for latency added

    PercentileInterval(int size) {
        selfSampleSize = size;
        samples = new int[selfSampleSize];
        sorted = false;
        numSamples = 0;
        numAdded = 0;
    }

    int getSelfSampleSize() {
        return selfSampleSize;
    }

    int getNumSamples() {
        return numSamples;
    }

    long getNumAdded() {
        return numAdded;
    }

    int getSampleAt(int index) {
        // The count is saved before the sort and checked after it, so a change to numSamples
        // during the sort is reported instead of returning a half-sorted read.
        int savedNum = numSamples;
        if (index >= savedNum) {
            throw new RuntimeException("getSampleAt out range");
        }
        // Only the first numSamples slots are sorted, once; clear resets the flag.
        if (!sorted) {
            sort(savedNum);
            sorted = true;
        }
        if (savedNum != numSamples) {
            throw new RuntimeException("you must call getSampleAt on a unchanging PercentileInterval");
        }
        return samples[index];
    }

    private void sort(int num) {
        quickSort(samples, 0, num - 1);//only sort the first sampleNum elements
    }

    /**
     * In-place quicksort with the leftmost element as pivot. j scans down past values not below
     * the pivot, and i scans up past values not above it. Mismatched pairs are swapped, and where
     * the two meet the pivot is placed in slot i before each side is sorted recursively.
     */
    private static void quickSort(int[] a, int left, int right) {
        if (left >= right)
            return;
        int key = a[left];
        int i = left, j = right;
        while (i < j) {
            while (a[j] >= key && i < j)
                j--;
            while (a[i] <= key && i < j)
                i++;
            if (i < j) {
                int tmp = a[i];
                a[i] = a[j];
                a[j] = tmp;
            }
        }

        a[left] = a[i];
        a[i] = key;
        quickSort(a, left, i - 1);
        quickSort(a, i + 1, right);
    }

    /*
	  merge another sampling pool into self
	  rhs : the interval is compared
   */
    void merge(PercentileInterval rhs) {
        // An empty rhs changes nothing. Otherwise rhs must be no larger than this interval and
        // must hold every value it counted, with numAdded equal to numSamples.
        if (rhs.getNumAdded() == 0) {
            return;
        }
        if (selfSampleSize < rhs.selfSampleSize) {
            throw new RuntimeException("must merge smaller interval into larger");
        }
        if (rhs.numAdded != rhs.numSamples) {
            throw new RuntimeException("rhs samples not clean?");
        }
        // When both fit together, rhs's samples are simply appended.
        if ((numAdded + rhs.numAdded) <= selfSampleSize) {
            System.arraycopy(rhs.samples, 0, samples, numSamples, rhs.numSamples);
            numSamples += rhs.numSamples;
            numAdded += rhs.numAdded;
            return;
        }
        //算数据个数该保留多少
        long numRemainL = (int) DetailUtils.roundOfExpectation(numAdded * selfSampleSize, numAdded + rhs.numAdded);
        // The number of own samples kept is proportional to this interval's share of the combined
        // count. For example, 256 values in a 256-slot array merging 32 from rhs gives
        // 256*256/288, about 227.6, rounded by roundOfExpectation.
        if (numRemainL < 0 || numRemainL > numSamples) {
            throw new RuntimeException("merge numRemain >= numSamples" + numRemainL + " " + numSamples);
        }
        int numRemain = (int) numRemainL;
        // Each step overwrites a random slot among the first i with the last of those i. This
        // drops one random sample per step until numRemain are left.
        for (int i = numSamples; i > numRemain; i--) {
            samples[DetailUtils.getRandomInt(i)] = samples[i - 1];
        }
        // The rest is drawn from rhs without replacement by a partial Fisher-Yates shuffle on a
        // copy, which leaves rhs untouched; numSamples ends at selfSampleSize.
        int numRemainRhs = selfSampleSize - numRemain;
        if (numRemainRhs > rhs.numSamples) {
            throw new RuntimeException("merge numRemainRhs >= rhs.numSamples" + numRemainRhs + " " + rhs.numSamples);
        }
        int[] tmp = new int[rhs.numSamples];
        System.arraycopy(rhs.samples, 0, tmp, 0, rhs.numSamples);
        for (int i = 0; i < numRemainRhs; i++) {
            int index = DetailUtils.getRandomInt(rhs.numSamples - i);
            samples[numRemain++] = tmp[index];
            tmp[index] = tmp[rhs.numSamples - i - 1];
        }
        numSamples = numRemain;
        numAdded += rhs.numAdded;
    }

    /*
    merge another sampling pool into self with expectation
    rhs : the interval is compared
     */
    void mergeWithExpectation(PercentileInterval rhs, int n) {
        // Takes exactly n of rhs's samples, a count the caller has already scaled, but adds all of
        // rhs.numAdded to this interval's count.
        if (n > rhs.numSamples) {
            throw new RuntimeException("mergeWithExpectation, n:" + n + " > rhs.numSamples:" + rhs.numSamples);
        }
        numAdded += rhs.numAdded;
        if (numSamples + n <= selfSampleSize && n == rhs.numSamples) {
            System.arraycopy(rhs.samples, 0, samples, numSamples, n);
            numSamples += n;
            return;
        }
        // Each pick is swapped to the end of rhs's unused prefix, so rhs's sample order is
        // permuted. Picks fill free slots first and then replace random existing samples.
        for (int i = 0; i < n; ++i) {
            int index = DetailUtils.getRandomInt(rhs.numSamples - i);
            if (numSamples < selfSampleSize) {
                samples[numSamples++] = rhs.samples[index];//add
            } else {
                samples[DetailUtils.getRandomInt(numSamples)] = rhs.samples[index];//replace
            }
            int tmp = rhs.samples[index];
            rhs.samples[index] = rhs.samples[rhs.numSamples - i - 1];
            rhs.samples[rhs.numSamples - i - 1] = tmp;
        }
    }

    void add32(int x) {
        // Never samples; a full interval must be flushed or cleared before adding.
        if (numSamples >= selfSampleSize) {
            throw new RuntimeException("PercentileInterval is full");
        }
        numAdded++;
        samples[numSamples++] = x;
    }

    void add64(long x) {
        if (x > Integer.MAX_VALUE || x < 0) {
            throw new RuntimeException("latency overflow");
        }
        add32((int) x);
    }

    /**
     * Only the counters and the sort flag are reset; old values stay in the array past numSamples.
     */
    void clear() {
        numSamples = 0;
        numAdded = 0;
        sorted = false;
    }

    public boolean isFull() {
        return numSamples >= selfSampleSize;
    }

    public boolean isEmpty() {
        return 0 == numSamples;
    }

    public void describe(StringBuilder sb) {
        sb.append("(numAdded=").append(numAdded).append(")[");
        for (int i = 0; i < numSamples; i++) {
            sb.append(" ").append(samples[i]);
        }
        sb.append("]");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PercentileInterval that = (PercentileInterval) o;
        return numSamples == that.numSamples && numAdded == that.numAdded && Arrays.equals(samples, that.samples);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(numSamples, numAdded);
        result = 31 * result + Arrays.hashCode(samples);
        return result;
    }

    @Override
    public PercentileInterval clone() {
        try {
            // super.clone copies the counters and the flag; the array is copied separately so the
            // clone does not share storage.
            PercentileInterval newInstance = (PercentileInterval) super.clone();
            newInstance.samples = new int[selfSampleSize];
            System.arraycopy(samples, 0, newInstance.samples, 0, selfSampleSize);
            return newInstance;
        } catch (Exception e) {
            throw new RuntimeException("PercentileInterval clone error:", e);
        }
    }
}
