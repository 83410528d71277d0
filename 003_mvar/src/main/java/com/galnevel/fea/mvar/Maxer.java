/*
 * Tracks the largest long added, using Long.MIN_VALUE as the identity and MaxTo to combine values.
 */
package com.galnevel.fea.mvar;

import com.galnevel.fea.mvar.binaryop.MaxTo;
import com.galnevel.fea.mvar.binaryop.VoidOP;
import com.galnevel.fea.mvar.detail.Reducer;

public class Maxer extends Reducer<Long>{
    public Maxer() {
        super(Long.MIN_VALUE, MaxTo.LONG_INSTANCE, VoidOP.INSTANCE);
    }
    public Maxer(String name) {
        this();
        super.expose(name);
    }
    public Maxer(String prefix, String name) {
        this();
        super.exposeAs(prefix, name);
    }
    
    public void addValue(int value) {
        super.addValue((long)value);
    }
    public Long getValue() {
        Long v = super.getValue();
        // An untouched identity reads as 0, so an empty maxer reports 0; a recorded Long.MIN_VALUE
        // also reads as 0.
        if (Long.MIN_VALUE == v) {
            return 0L;
        }
        return v;
    }
}
