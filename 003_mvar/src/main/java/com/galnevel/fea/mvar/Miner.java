/*
 * Tracks the smallest long added, using Long.MAX_VALUE as the identity and MinTo to combine
 * values.
 */
package com.galnevel.fea.mvar;

import com.galnevel.fea.mvar.binaryop.MinTo;
import com.galnevel.fea.mvar.binaryop.VoidOP;
import com.galnevel.fea.mvar.detail.Reducer;

public class Miner extends Reducer<Long> {
    public Miner() {
        super(Long.MAX_VALUE, MinTo.LONG_INSTANCE, VoidOP.INSTANCE);
    }
    public Miner(String name) {
        this();
        super.expose(name);
    }
    public Miner(String prefix, String name) {
        this();
        super.exposeAs(prefix, name);
    }
    
    public void addValue(int value) {
        super.addValue((long)value);
    }
    public Long getValue() {
        Long v = super.getValue();
        // An untouched identity reads as 0, so an empty miner reports 0; a recorded Long.MAX_VALUE
        // also reads as 0.
        if (Long.MAX_VALUE == v) {
            return 0L;
        }
        return v;
    }
}
