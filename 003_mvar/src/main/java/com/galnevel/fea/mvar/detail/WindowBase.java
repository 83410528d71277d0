/*
 * Exposes a windowed view of a reducer by asking the reducer's sampler for a value over winSize,
 * which the constructor also sets on that sampler. getValue goes through getSpan to the sampler
 * and falls back to the reducer identity when no sample exists. It then maps the Maxer and Miner
 * sentinels to 0. Once exposed, it also registers a sampler that feeds a Series each second with
 * either the full-window value or the one-wide value, as chosen by SeriesFreq.
 */
package com.galnevel.fea.mvar.detail;

import com.galnevel.fea.mvar.Maxer;
import com.galnevel.fea.mvar.Miner;
import com.galnevel.fea.mvar.Variable;

import java.util.List;

public class WindowBase<T> extends Variable {
    private AbstractReducer<T> reducer;
    private ReducerSampler<T> sampler;
    private SeriesSampler seriesSampler;
    private int winSize;
    private SeriesFreq freq;

    public WindowBase(AbstractReducer<T> r, int winSize, SeriesFreq freq) {
        this.reducer = r;
        this.sampler = r.getSampler();
        // Also sets the window on the reducer's own sampler, so r.getSampler() must not return
        // null.
        this.sampler.setWindowSize(winSize);
        this.winSize = winSize;
        this.freq = freq;
    }

    public enum SeriesFreq {
        SERIES_IN_WINDOW,
        SERIES_IN_SECOND;
    }

    @Override
    public void describe(StringBuilder sb, boolean quoteString) {
        T value = getValue();
        if (value instanceof String && quoteString) {
            sb.append('"').append(getValue()).append('"');
        } else {
            sb.append(getValue());
        }
    }

    public int getWindowSize() {
        return winSize;
    }

    public T getValue() {
        return getValue(winSize);
    }

    public T getValue(int winSize) {
        return checkMaxerMiner(getValueInner(winSize));
    }

    private T getValueInner(int winSize) {
        Sample<T> tmp = getSpan(winSize);
        // With no sample yet, the reducer's identity is returned instead of null.
        if (null == tmp) {
            return reducer.getIdentity();
        }
        return tmp.getData();
    }

    /**
     * 检查max和min状态，因为max和min需要初始化，同Adder不同，在内部需要进行状态检查 参考Maxer和Miner的实现
     */
    private T checkMaxerMiner(T src) {
        T ret;
        // Assumes T is Long for Maxer and Miner; the cast fails otherwise. A Maxer result still at
        // Long.MIN_VALUE reports 0, as does a Miner result at Long.MAX_VALUE.
        if (reducer instanceof Maxer) {
            Long tmp = (Long) src;
            if (Long.MIN_VALUE == tmp) {
                ret = (T) Long.valueOf(0L);
            } else {
                ret = src;
            }
        } else if (reducer instanceof Miner) {
            Long tmp = (Long) src;
            if (Long.MAX_VALUE == tmp) {
                ret = (T) Long.valueOf(0L);
            } else {
                ret = src;
            }
        } else {
            ret = src;
        }
        return ret;
    }

    protected T getIdentity() {
        return reducer.getIdentity();
    }

    public Sample<T> getSpan(int windowSize) {
        return sampler.getValue(windowSize);
    }

    public Sample<T> getSpan() {
        return getSpan(winSize);
    }

    public int getWinSize() {
        return winSize;
    }

    @Override
    public boolean describeSeries(StringBuilder sb) {
        if (null == seriesSampler) {
            return false;
        }
        seriesSampler.describe(sb);
        return true;
    }

    public List<T> getSamples() {
        return sampler.getSamples(winSize);
    }

    public List<T> getSamples(int size) {
        return sampler.getSamples(size);
    }

    @Override
    protected void exposeImpl(String prefix, String name) {
        super.exposeImpl(prefix, name);
        // The series sampler is registered only once. The field keeps it reachable against
        // Sampler's weak reference.
        if (null == seriesSampler) {
            seriesSampler = new SeriesSampler();
            seriesSampler.schedule();
        }
    }

    private class SeriesSampler extends Sampler {
        private Series<T> series;

        SeriesSampler() {
            series = new Series<>(WindowBase.this.reducer.getOp());
        }

        void describe(StringBuilder sb) {
            this.series.describe(sb);
        }

        @Override
        public void takeSample() {
            // SERIES_IN_SECOND records getValue(1), the value over a window of one, while
            // SERIES_IN_WINDOW records the value over the whole winSize.
            if (SeriesFreq.SERIES_IN_SECOND == WindowBase.this.freq) {
                series.append(WindowBase.this.getValue(1));
            } else {
                series.append(WindowBase.this.getValue());
            }
        }
    }
}
