/*
 * Counts events with an Adder and reports totals and rates. count is the running total since
 * construction, and qps is the rate in the latest one-second span. The getWin methods read totals
 * and rates from a window of up to windowSize seconds over the same adder.
 */
package com.galnevel.fea.mvar;

import com.galnevel.fea.mvar.detail.Sample;
import com.galnevel.fea.mvar.detail.WindowBase;

public class QPSer {
    private Adder adder = new Adder();
    private Window<Long> adderWindow;
    private PassiveStatus<Long> count;
    private PassiveStatus<Long> qps;
    private int windowSize;
    public QPSer(int winSize) {
        adderWindow = new Window<>(adder, winSize, WindowBase.SeriesFreq.SERIES_IN_SECOND);
        count = new PassiveStatus<>(()->{
            return adder.getValue();
        });
        qps = new PassiveStatus<>(()->{
            Sample<Long> s = adderWindow.getSpan(1);
            // The rate is the span total scaled to one second: 250 over 500000 us gives 500. A
            // missing span or a zero duration gives 0.
            if (null != s && s.getTimeUs() != 0) {
                return Math.round((double)s.getData()/s.getTimeUs() * 1000000);
            }
            return 0L;
        });
        windowSize = winSize;
    }
    public QPSer(String name, int winSize) {
        this(winSize);
        expose(name);
    }
    public QPSer(String prefix, String name, int winSize) {
        this(winSize);
        exposeAs(prefix, name);
    }
    
    public long getCount() {
        return count.getValue();
    }
    public long getWinCount() {
        return getWinCount(windowSize);
    }
    public long getWinCount(int winSize) {
        // The size is clamped into [1, windowSize] before the windowed total is read.
        return adderWindow.getValue(adjustWindowSize(winSize));
    }
    
    public long getQps() {
        return qps.getValue();
    }
    public long getWinQps() {
        return getWinQps(windowSize);
    }
    public long getWinQps(int winSize) {
        Sample<Long> s = adderWindow.getSpan(adjustWindowSize(winSize));
        if (null != s && s.getTimeUs() != 0) {
            return Math.round((double)s.getData() * 1000000/s.getTimeUs());
        }
        return 0L;
    }
    
    /**
     * Adds count events at once, so a batch can be recorded in one call.
     */
    public void addValue(int count) {
        adder.addValue(count);
    }
    public void expose(String name) {
        this.exposeAs("", name);
    }
    public void exposeAs(String prefix, String name) {
        if (null == name || name.isEmpty()) {
            throw new IllegalArgumentException("expose name is empty");
        }
        // A non-empty prefix is joined with an underscore before the Count and Qps gauges are
        // exposed under the result.
        if (null != prefix && !prefix.isEmpty()) {
            name = prefix + "_" + name;
        }
        count.exposeAs(name, "Count");
        qps.exposeAs(name, "Qps");
    }
    private int adjustWindowSize(int windowSize) {
        return (windowSize > this.windowSize)?
                this.windowSize:
                (windowSize < 1) ?
                        1: windowSize;
    }
    
}
