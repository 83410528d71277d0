/*
 * Public window that hands a reducer, a window size and a series frequency to WindowBase; the two
 * named constructors then call expose(name) or exposeAs(prefix, name), and the unnamed one calls
 * neither.
 */
package com.galnevel.fea.mvar;

import com.galnevel.fea.mvar.detail.AbstractReducer;
import com.galnevel.fea.mvar.detail.WindowBase;

public class Window<T> extends WindowBase<T> {

    public Window(AbstractReducer<T> reducer, int windowSize, SeriesFreq seriesFreq) {
        super(reducer, windowSize, seriesFreq);
    }

    public Window(String name, AbstractReducer<T> reducer, int windowSize, SeriesFreq seriesFreq) {
        super(reducer, windowSize, seriesFreq);
        expose(name);
    }

    public Window(String prefix, String name, AbstractReducer<T> reducer, int windowSize, SeriesFreq seriesFreq) {
        super(reducer, windowSize, seriesFreq);
        exposeAs(prefix, name);
    }
}
