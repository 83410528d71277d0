/*
 * Records latency values but reports min, max, average and percentiles over a sliding window of
 * winSize seconds. addValue feeds an averager and per-second min, max and percentile reducers.
 * Window objects over these reducers supply the windowed views, while count and getAvg stay
 * cumulative. The percentile gauges and the CDF share a cached reader that merges all per-second
 * percentile samples of the window. Query methods that take a size clamp it through
 * adjustWindowSize.
 */
package com.galnevel.fea.mvar;

import com.galnevel.fea.mvar.detail.Percentile;
import com.galnevel.fea.mvar.detail.PercentileSamples;
import com.galnevel.fea.mvar.detail.Sample;
import com.galnevel.fea.mvar.detail.WindowBase;

public class LatencyWindow {
    private Averager averager = new Averager();
    private Window<Stat> latencyWindow;
    private Miner minerForWin;
    private Maxer maxerForWin;
    /**
     * Windows over the per-second max and min reducers; they report the extremes over the last
     * windowSize seconds. addValue writes only to the reducers.
     */
    private Window<Long> maxerWindow;
    private Window<Long> minerWindow;
    private Percentile percentileForWin;
    private Window<PercentileSamples> percentileWindow;
    private CachedReader<PercentileSamples> percentileSamplesReader;
    private PassiveStatus<Long> count;
    private PassiveStatus<Long> qps;
    private PassiveStatus<Long> latencyP50;
    private PassiveStatus<Long> latencyP75;
    private PassiveStatus<Long> latencyP90;
    private PassiveStatus<Long> latencyP99;
    private PassiveStatus<Long> latencyP999;
    private CDF latencyCDF;
    /**
     * Upper bound for every clamped window query; it is set at the end of the constructor.
     */
    private int windowSize;
    
    public LatencyWindow(int winSize) {
        latencyWindow = new Window<>(averager, winSize, WindowBase.SeriesFreq.SERIES_IN_SECOND);
        
        minerForWin = new Miner();
        maxerForWin = new Maxer();
        minerWindow = new Window<>(minerForWin, winSize, WindowBase.SeriesFreq.SERIES_IN_SECOND);
        maxerWindow = new Window<>(maxerForWin, winSize, WindowBase.SeriesFreq.SERIES_IN_SECOND);
        percentileForWin = new Percentile();
        percentileWindow = new Window<>(percentileForWin, winSize, WindowBase.SeriesFreq.SERIES_IN_SECOND);
        // Each refresh builds a fresh PercentileSamples and merges every per-second sample held in
        // percentileWindow, so the percentile gauges cover the whole window rather than all time.
        percentileSamplesReader = new CachedReader<>(()->{
            PercentileSamples cb = new PercentileSamples(1024);
            cb.combineOf(percentileWindow.getSamples());
            return cb;
        });
        // Unlike the windowed values, count reads the averager directly, so it is cumulative since
        // construction.
        count = new PassiveStatus<>(()->{
            return averager.getValue().getNum();
        });
        qps = new PassiveStatus<>(()->{
            Sample<Stat> s = latencyWindow.getSpan(1);
            // The rate comes from the latest one-second span: 800 events over 1000000 us gives
            // 800. A missing span or a zero duration gives 0.
            if (null != s && s.getTimeUs() != 0) {
                return Math.round((double)s.getData().getNum()/s.getTimeUs() * 1000000);
            }
            return 0L;
        });
        latencyP50 = new PassiveStatus<>(()->{
            return (long)percentileSamplesReader.getValue().getNumber(0.5);
        });
        latencyP75 = new PassiveStatus<>(()->{
            return (long)percentileSamplesReader.getValue().getNumber(0.75);
        });
        latencyP90 = new PassiveStatus<>(()->{
            return (long)percentileSamplesReader.getValue().getNumber(0.9);
        });
        latencyP99 = new PassiveStatus<>(()->{
            return (long)percentileSamplesReader.getValue().getNumber(0.99);
        });
        latencyP999 = new PassiveStatus<>(()->{
            return (long)percentileSamplesReader.getValue().getNumber(0.999);
        });
        latencyCDF = new CDF(()->{
            return percentileSamplesReader.getValue();
        });

        windowSize = winSize;
    }
    public LatencyWindow(String name, int windowSize) {
        this(windowSize);
        expose(name);
    }
    public LatencyWindow(String prefix, String name, int windowSize) {
        this(windowSize);
        exposeAs(prefix, name);
    }
    
    public long getWinMax() {
        return maxerWindow.getValue();
    }
    public long getWinMax(int winSize) {
        // The requested size is clamped by adjustWindowSize, so asking for more seconds than the
        // window holds returns the full-window maximum.
        return maxerWindow.getValue(adjustWindowSize(winSize));
    }
    public long getWinMin() {
        return minerWindow.getValue();
    }
    public long getWinMin(int winSize) {
        return minerWindow.getValue(adjustWindowSize(winSize));
    }
    public long getCount() {
        return count.getValue();
    }
    /**
     * Defaults to the window size set at construction.
     */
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
        Sample<Stat> s = latencyWindow.getSpan(adjustWindowSize(winSize));
        // Multiplies before dividing: 1200 events over a 2000000 us span gives
        // 1200*1000000/2000000 = 600. A missing span or a zero duration gives 0.
        if (null != s && s.getTimeUs() != 0) {
            return Math.round((double)s.getData().getNum() * 1000000/s.getTimeUs());
        }
        return 0L;
    }
    /**
     * Cumulative average since construction; getWinAvg gives the windowed one.
     */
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
     * getStat is cumulative, while getWinStat is the averager's aggregate over the window.
     */
    public Stat getStat() {
        return averager.getValue();
    }
    public Stat getWinStat() {
        return latencyWindow.getValue();
    }
    public Stat getWinStat(int winSize) {
        return latencyWindow.getValue(adjustWindowSize(winSize));
    }
    
    /**
     * Reads the merged full-window samples through the cached reader.
     */
    public long getPercentile(double ratio) {
        return percentileSamplesReader.getValue().getNumber(ratio);
    }
    
    /**
     * Builds a new PercentileSamples on every call from the per-second samples of the clamped
     * window, so the caller owns the returned object.
     */
    public PercentileSamples getWinPercentile(int windowSize) {
        PercentileSamples cb = new PercentileSamples(1024);
        cb.combineOf(percentileWindow.getSamples(adjustWindowSize(windowSize)));
        return cb;
    }
    
    public void addValue(long latency) {
        if (latency < 0) {
            latency = 0;
        }
        else if (latency > Integer.MAX_VALUE) {
            latency = Integer.MAX_VALUE;
        }
        // Feeds only the averager and the three per-second reducers; the Window objects are not
        // touched here and read from these reducers.
        averager.addValue(latency);
        maxerForWin.addValue(latency);
        minerForWin.addValue(latency);
        percentileForWin.addValue(latency);
    }
    public void expose(String name) {
        this.exposeAs("", name);
    }
    public void exposeAs(String prefix, String name) {
        if (null == name || name.isEmpty()) {
            throw new IllegalArgumentException("expose name is empty");
        }
        if (null != prefix && !prefix.isEmpty()) {
            name = prefix + "_" + name;
        }
        // count and qps are exposed as gauges, but avg, max and min are exposed as the window
        // objects themselves. The published average is therefore windowed, while getAvg is
        // cumulative.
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
    /**
     * Clamps a requested size into [1, windowSize]: with windowSize 10, a request of 15 gives 10,
     * 0 gives 1 and 7 stays 7.
     */
    private int adjustWindowSize(int windowSize) {
        return (windowSize > this.windowSize)?
                this.windowSize:
                (windowSize < 1)?
                        1: windowSize;
    }
}
