/*
 * Records latencies and derives counts, throughput, averages, minima, maxima and percentiles from
 * them. addValue clamps each latency and feeds it to an Averager, a Miner, a Maxer and a
 * Percentile. Windows over the first three, plus a cached reader over the percentile samples,
 * serve the getters and the PassiveStatus values. exposeAs registers the derived statuses, windows
 * and CDF under one base name, so every part must exist before exposing.
 */
package com.galnevel.fea.mvar;

import com.galnevel.fea.mvar.detail.Percentile;
import com.galnevel.fea.mvar.detail.PercentileSamples;
import com.galnevel.fea.mvar.detail.Sample;
import com.galnevel.fea.mvar.detail.WindowBase;

/**
 * 综合监控， count，qps, 平均latency, 最大最小，百分位, 分布图等
 */
public class LatencyMixed {
    private Averager averager;
    private Window<Stat> latencyWindow;
    private Miner minerForWin;
    private Maxer maxerForWin;
    private Window<Long> maxerWindow;
    private Window<Long> minerWindow;
    private Percentile percentile;
    private CachedReader<PercentileSamples> percentileSamplesReader;

    private PassiveStatus<Long> count;
    private PassiveStatus<Long> qps;

    private PassiveStatus<Long> latencyP50;
    private PassiveStatus<Long> latencyP75;
    private PassiveStatus<Long> latencyP90;
    private PassiveStatus<Long> latencyP99;
    private PassiveStatus<Long> latencyP999;

    private CDF latencyCDF;

    private int windowSize;

    public LatencyMixed(int windowSize) {
        averager = new Averager();
        // All three windows use the same windowSize, which also caps the sizes accepted by
        // adjustWindowSize.
        latencyWindow = new Window<>(averager, windowSize, WindowBase.SeriesFreq.SERIES_IN_SECOND);
        minerForWin = new Miner();
        maxerForWin = new Maxer();
        minerWindow = new Window<>(minerForWin, windowSize, WindowBase.SeriesFreq.SERIES_IN_SECOND);
        maxerWindow = new Window<>(maxerForWin, windowSize, WindowBase.SeriesFreq.SERIES_IN_SECOND);
        percentile = new Percentile(1024);
        // The percentile getters and the CDF read samples through this cache, so their values can
        // lag new latencies by up to 100 ms.
        percentileSamplesReader = new CachedReader<>(() -> percentile.getValue());

        // Count is the number of samples the averager has combined across threads.
        count = new PassiveStatus<>(() -> averager.getValue().getNum());
        qps = new PassiveStatus<>(() -> {
            // Throughput over a span of 1 is the count divided by the span's microseconds, scaled
            // to per second; for example, 500 samples over 1000000 us gives 500. An absent or
            // zero-length span yields 0.
            Sample<Stat> s = latencyWindow.getSpan(1);
            if (null != s && s.getTimeUs() != 0L) {
                return Math.round(s.getData().getNum() * 1.0 / s.getTimeUs() * 1000000);
            }
            return 0L;
        });

        latencyP50 = new PassiveStatus<>(() -> (long)percentileSamplesReader.getValue().getNumber(0.5));
        latencyP75 = new PassiveStatus<>(() -> (long)percentileSamplesReader.getValue().getNumber(0.75));
        latencyP90 = new PassiveStatus<>(() -> (long)percentileSamplesReader.getValue().getNumber(0.9));
        latencyP99 = new PassiveStatus<>(() -> (long)percentileSamplesReader.getValue().getNumber(0.99));
        latencyP999 = new PassiveStatus<>(() -> (long)percentileSamplesReader.getValue().getNumber(0.999));
        latencyCDF = new CDF(() -> percentileSamplesReader.getValue());

        this.windowSize = windowSize;
    }

    public LatencyMixed(String name, int windowSize) {
        // The size-only constructor builds everything first, because exposeAs uses every status
        // and window.
        this(windowSize);
        expose(name);
    }

    public LatencyMixed(String prefix, String name, int windowSize) {
        this(windowSize);
        exposeAs(prefix, name);
    }

    public long getWinMax() {
        return maxerWindow.getValue();
    }

    public long getWinMin() {
        return minerWindow.getValue();
    }

    public long getCount() {
        return count.getValue();
    }

    public long getWinCount() {
        return getWinCount(windowSize);
    }

    public long getWinCount(int winSize) {
        return latencyWindow.getValue(winSize).getNum();
    }

    public int getWindowSize() {
        return windowSize;
    }

    public long getQps() {
        return qps.getValue();
    }

    public long getWinQps() {
        return getWinQps(windowSize);
    }

    public long getWinQps(int winSize) {
        // The requested size is first clamped to 1..windowSize; with windowSize 10, asking for 60
        // uses 10 and asking for 0 uses 1.
        Sample<Stat> s = latencyWindow.getSpan(adjustWindowSize(winSize));
        if (null != s && s.getTimeUs() != 0L) {
            return Math.round(s.getData().getNum() * 1000000.0 / s.getTimeUs());
        }
        return 0L;
    }

    public double getAvg() {
        return averager.getAvgDouble();
    }

    public long getAvgLong() {
        return averager.getAvgLong();
    }

    public double getWinAvg() {
        return latencyWindow.getValue().getAvgDouble();
    }

    public long getWinAvgLong() {
        return Math.round(getWinAvg());
    }

    public double getWinAvg(int winSize) {
        return latencyWindow.getValue(adjustWindowSize(winSize)).getAvgDouble();
    }

    public long getWinAvgLong(int winSize) {
        return Math.round(getWinAvg(winSize));
    }

    /**
     * Reads from the cached samples; the ratio is passed as is, for example 0.99 for the 99th
     * percentile.
     */
    public long getPercentile(double ratio) {
        return percentileSamplesReader.getValue().getNumber(ratio);
    }

    public void addValue(long latency) {
        // Clamped to 0..Integer.MAX_VALUE, so -5 becomes 0 and 3000000000 becomes 2147483647,
        // which keeps each value inside Averager's per-sample sum range.
        if (latency < 0) {
            latency = 0;
        } else if (latency > Integer.MAX_VALUE) {
            latency = Integer.MAX_VALUE;
        }

        // Each sample goes to all four collectors; readers see the min and max only through their
        // windows.
        averager.addValue(latency);
        maxerForWin.addValue(latency);
        minerForWin.addValue(latency);
        percentile.addValue(latency);
    }

    public void expose(String name) {
        exposeAs("", name);
    }

    public void exposeAs(String prefix, String name) {
        // A name is required. A non-empty prefix is joined with an underscore, so prefix "rpc" and
        // name "echo" give "rpc_echo"; expose passes an empty prefix and keeps the name unchanged.
        if (null == name || name.isEmpty()) {
            throw new IllegalArgumentException("expose name is empty");
        }
        if (null != prefix && !prefix.isEmpty()) {
            name = prefix + '_' + name;
        }
        // The averager, the raw min and max collectors and the percentile are not exposed
        // themselves; readers reach them through these statuses and windows.
        count.exposeAs(name, "Count");
        qps.exposeAs(name, "Qps");
        latencyWindow.exposeAs(name, "Latency_avg");
        maxerWindow.exposeAs(name, "Latency_max");
        minerWindow.exposeAs(name, "Latency_min");
        latencyP50.exposeAs(name, "Latency_50");
        latencyP75.exposeAs(name, "Latency_75");
        latencyP90.exposeAs(name, "Latency_90");
        latencyP99.exposeAs(name, "Latency_99");
        latencyP999.exposeAs(name, "Latency_999");
        latencyCDF.exposeAs(name, "Latency_cdf");
    }

    private int adjustWindowSize(int windowSize) {
        if (windowSize > this.windowSize) {
            return this.windowSize;
        }
        if (windowSize < 1) {
            return 1;
        }
        return windowSize;
    }
}
