/*
 * Element container backed by an AtomicLong, so each access is atomic; it rejects mergeGlobal.
 */
package com.galnevel.fea.mvar.detail;

import com.galnevel.fea.mvar.binaryop.IBinaryOP;

import java.util.concurrent.atomic.AtomicLong;

public class LongContainer implements IElementContainer<Long> {
    private AtomicLong value = new AtomicLong();

    public LongContainer(long value) {
        this.value.set(value);
    }

    @Override
    public Long load() {
        return value.get();
    }

    @Override
    public void store(Long value) {
        this.value.set(value);
    }

    @Override
    public Long exchange(Long value) {
        return this.value.getAndSet(value);
    }

    @Override
    public <T1> void modify(IBinaryOP<Long, T1> op, T1 operand) {
        // Retry loop: if another thread changes the value between get and compareAndSet, op runs
        // again on the new value, so it can be applied more than once per call.
        long oldValue;
        long newValue;
        do {
            oldValue = value.get();
            newValue = op.operator(oldValue, operand);
        } while (!value.compareAndSet(oldValue, newValue));
    }

    @Override
    public <R extends IClone<R>> void mergeGlobal(IBinaryOP<GlobalControl<R>, Long> op, GlobalControl<R> globalControl) {
        throw new RuntimeException("not support mergeGlobal");
    }

    @Override
    public boolean compareExchange(Long expected, Long value) {
        // The boxed arguments are unboxed, so the comparison is by numeric value rather than by
        // Long identity.
        return this.value.compareAndSet(expected, value);
    }
}
