/*
 * Window over a reducer, five seconds by default, whose getValue turns the reducer's total over a
 * span into a per-second rate.
 */
package com.galnevel.fea.mvar;

import com.galnevel.fea.mvar.detail.AbstractReducer;
import com.galnevel.fea.mvar.detail.Sample;
import com.galnevel.fea.mvar.detail.WindowBase;

public class PerSecond <T> extends WindowBase<T> {
    private final static int PER_SECOND_DEFAULT_WINSIZE = 5;
    public PerSecond(AbstractReducer<T> r) {
        super(r, PER_SECOND_DEFAULT_WINSIZE, SeriesFreq.SERIES_IN_SECOND);
    }
    public PerSecond(String name, AbstractReducer<T> r) {
        this(r);
        expose(name);
    }
    public PerSecond(String prefix, String name, AbstractReducer<T> r) {
        this(r);
        exposeAs(prefix, name);
    }

    public T getValue(int windowSize) {
        Sample<T> s = getSpan(windowSize);
        // A missing span yields the reducer identity, and non-Long data throws. Otherwise 300 over
        // 1500000 us gives 300*1000000/1500000 = 200, and a zero-length span gives 0.
        if (null == s) {
            return getIdentity();
        }
        if ((s.getData() instanceof Long)) {
            Long v = (Long)s.getData();
            Long result = 0L;
            if (s.getTimeUs() > 0) {
                result = Math.round(((double)v * 1000000)/s.getTimeUs());
            }
            return (T)result;
        }
        throw new RuntimeException("error type");
    }
}
