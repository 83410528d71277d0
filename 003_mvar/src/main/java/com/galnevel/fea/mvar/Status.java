/*
 * A status holding a fixed value supplied at construction. getValue returns that stored value, and
 * asking for a sampler throws.
 */
package com.galnevel.fea.mvar;

import com.galnevel.fea.mvar.detail.ReducerSampler;
import com.galnevel.fea.mvar.detail.StatusBase;

public class Status<T> extends StatusBase<T> {
    
    public Status(T value) {
        super(value);
    }
    public Status(String name, T value) {
        this(value);
        expose(name);
    }
    public Status(String prefix, String name, T value) {
        this(value);
        exposeAs(prefix, name);
    }
   
    @Override
    public T getValue() {
        return value;
    }
    @Override
    public ReducerSampler<T> getSampler() {
        throw new RuntimeException("status not support getSampler");
    }
}
