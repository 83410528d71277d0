/*
 * Storage for one thread's element: load, store, swap, compare-and-swap, update through an
 * operator, and merging into a combiner's global result.
 */
package com.galnevel.fea.mvar.detail;

import com.galnevel.fea.mvar.binaryop.IBinaryOP;

public interface IElementContainer<T> {
    T load();
    void store(T value);
    T exchange(T newValue);
    <T1> void modify(IBinaryOP<T, T1> op, T1 operand);

    <R extends IClone<R>> void mergeGlobal(IBinaryOP<GlobalControl<R>, T> op, GlobalControl<R> globalControl);
    boolean compareExchange(T expected, T value);
}
