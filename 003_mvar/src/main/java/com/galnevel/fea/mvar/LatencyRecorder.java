/*
 * Records latency values and derives count, rate, average, min, max, percentiles and a CDF from
 * them. addValue clamps each value and feeds four accumulators. The statistics are not stored;
 * PassiveStatus callbacks compute them whenever they are read. The percentile gauges and the CDF
 * share one CachedReader over the percentile accumulator, and only qps uses the one-second window.
 * exposeAs publishes every statistic under a common name with a fixed suffix.
 */
package com.galnevel.fea.mvar;

import com.galnevel.fea.mvar.binaryop.MaxTo;
import com.galnevel.fea.mvar.binaryop.MinTo;
import com.galnevel.fea.mvar.detail.Percentile;
import com.galnevel.fea.mvar.detail.PercentileSamples;
import com.galnevel.fea.mvar.detail.Sample;
import com.galnevel.fea.mvar.detail.WindowBase;

public class LatencyRecorder {
    private Averager averager = new Averager();
    /**
     * One-second window over the averager; only the qps gauge reads it, and it takes the latest
     * one-second span.
     */
    private Window<Stat> latencyWindow = new Window<>(averager, 1, WindowBase.SeriesFreq.SERIES_IN_SECOND);
    private Miner miner = new Miner();
    private Maxer maxer = new Maxer();
    private Percentile percentile = new Percentile(1024);
    /**
     * All five percentile gauges and the CDF read their samples through this one reader.
     */
    private CachedReader<PercentileSamples> percentileSamplesReader = new CachedReader<>(()->{
        return percentile.getValue();
    });
    private PassiveStatus<Long> count = new PassiveStatus<>(()->{
        return averager.getValue().getNum();
    });
    private PassiveStatus<Long> qps = new PassiveStatus<>(()->{
        Sample<Stat> s = latencyWindow.getSpan(1);
        // The rate is the event count of the latest span scaled to one second: 250 events over
        // 500000 us gives 250/500000*1000000 = 500. A missing span or a zero duration yields 0
        // instead of dividing by zero.
        if (null != s && s.getTimeUs() != 0) {
            return Math.round((double)s.getData().getNum()/s.getTimeUs() * 1000000);
        }
        return 0L;
    });
    private PassiveStatus<Double> latencyAvg = new PassiveStatus<>(()->{
        return averager.getAvgDouble();
    });
    /**
     * MinTo is passed as the gauge's operator, so getOp returns it in place of the StatusBase
     * default; latencyMax does the same with MaxTo.
     */
    private PassiveStatus<Long> latencyMin = new PassiveStatus<>(()->{
        return miner.getValue();
    }, MinTo.LONG_INSTANCE);
    private PassiveStatus<Long> latencyMax = new PassiveStatus<>(()->{
        return maxer.getValue();
    }, MaxTo.LONG_INSTANCE);
    private PassiveStatus<Long> latencyP50 = new PassiveStatus<>(()->{
        return (long)percentileSamplesReader.getValue().getNumber(0.5);
    });
    private PassiveStatus<Long> latencyP75 = new PassiveStatus<>(()->{
        return (long)percentileSamplesReader.getValue().getNumber(0.75);
    });
    private PassiveStatus<Long> latencyP90 = new PassiveStatus<>(()->{
        return (long)percentileSamplesReader.getValue().getNumber(0.9);
    });
    private PassiveStatus<Long> latencyP99 = new PassiveStatus<>(()->{
        return (long)percentileSamplesReader.getValue().getNumber(0.99);
    });
    private PassiveStatus<Long> latencyP999 = new PassiveStatus<>(()->{
        return (long)percentileSamplesReader.getValue().getNumber(0.999);
    });
    private CDF latencyCDF = new CDF(()->{
        return percentileSamplesReader.getValue();
    });

    public LatencyRecorder() {
    }
    /**
     * Exposes right away, so a null or empty name makes the constructor throw
     * IllegalArgumentException.
     */
    public LatencyRecorder(String name) {
        this();
        expose(name);
    }
    public LatencyRecorder(String prefix, String name) {
        this();
        exposeAs(prefix, name);
    }
    
    public long getMax() {
        return maxer.getValue();
    }
    public long getMin() {
        return miner.getValue();
    }
    public long getCount() {
        return count.getValue();
    }
    public long getQps() {
        return qps.getValue();
    }
    public double getAvg() {
        return latencyAvg.getValue();
    }
    public long getAvgLong() {
        // Rounds half up: an average of 2.5 reads as 3.
        return Math.round(getAvg());
    }
    public long getPercentile(double ratio) {
        return percentileSamplesReader.getValue().getNumber(ratio);
    }
    
    public void addValue(long latency) {
        // Clamps into [0, Integer.MAX_VALUE] before anything is recorded: -5 records as 0 and
        // 3000000000 as 2147483647.
        if (latency < 0) {
            latency = 0;
        }
        else if (latency > Integer.MAX_VALUE) {
            latency = Integer.MAX_VALUE;
        }
        // Every accumulator receives the same clamped value, so count, average, extremes and
        // percentiles describe one sample set.
        averager.addValue(latency);
        maxer.addValue(latency);
        miner.addValue(latency);
        percentile.addValue(latency);
    }
    public void expose(String name) {
        this.exposeAs("", name);
    }
    public void exposeAs(String prefix, String name) {
        if (null == name || name.isEmpty()) {
            throw new IllegalArgumentException("expose name is empty");
        }
        // A non-empty prefix is joined with an underscore: prefix rpc and name echo give rpc_echo,
        // which each gauge then receives with its own fixed suffix.
        if (null != prefix && !prefix.isEmpty()) {
            name = prefix + "_" + name;
        }
        count.exposeAs(name, "Count");
        qps.exposeAs(name, "Qps");
        latencyAvg.exposeAs(name, "Latency_avg");
        latencyMax.exposeAs(name, "Latency_max");
        latencyMin.exposeAs(name, "Latency_min");
        latencyP50.exposeAs(name, "Latency_50");
        latencyP75.exposeAs(name, "Latency_75");
        latencyP90.exposeAs(name, "Latency_90");
        latencyP99.exposeAs(name, "Latency_99");
        latencyP999.exposeAs(name, "Latency_999");
        latencyCDF.exposeAs(name, "Latency_cdf");
    }
}
