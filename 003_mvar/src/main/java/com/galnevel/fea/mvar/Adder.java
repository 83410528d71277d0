/*
 * Long counter built on Reducer with identity 0L, the AddTo operation and the MinusFrom inverse;
 * the named constructors run that setup first and then expose it.
 */
package com.galnevel.fea.mvar;

import com.galnevel.fea.mvar.binaryop.AddTo;
import com.galnevel.fea.mvar.binaryop.MinusFrom;
import com.galnevel.fea.mvar.detail.Reducer;

/**
 * Integer counter for atomic integer adding operation ONLY.
 */
public class Adder extends Reducer<Long> {
    public Adder() {
        super(0L, AddTo.LONG_INSTANCE, MinusFrom.LONG_INSTANCE);
    }

    public Adder(String name) {
        this();
        super.expose(name);
    }

    public Adder(String prefix, String name) {
        this();
        super.exposeAs(prefix, name);
    }

    /**
     * Widens to long so the int overload reuses the inherited long path.
     */
    public void addValue(int value) {
        super.addValue((long) value);
    }
}
