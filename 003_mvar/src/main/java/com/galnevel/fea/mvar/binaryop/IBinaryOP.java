/*
 * Two-argument operator that combines a T1 with a T2 into a T1.
 */
package com.galnevel.fea.mvar.binaryop;

public interface IBinaryOP<T1, T2> {
    T1 operator(T1 a, T2 b);
}
