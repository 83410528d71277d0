/*
 * Contract for a reducer over T, built as a Variable. A subclass accumulates values with getOp
 * starting from getIdentity and reports the total with or without reset. It also pairs the
 * operator with its inverse and with a sampler.
 */
package com.galnevel.fea.mvar.detail;

import com.galnevel.fea.mvar.Variable;
import com.galnevel.fea.mvar.binaryop.IBinaryOP;

public abstract class AbstractReducer<T> extends Variable {
    /**
     * 返回累积值（不会重置累积值）
     */
    public abstract T getValue();

    /**
     * 返回累积值并且重置累积值
     */
    protected abstract T getValueAndReset();

    /**
     * 单位元，如加法的0，最小值的MAX
     */
    protected abstract T getIdentity();

    /**
     * 返回Reducer的采样器
     */
    protected abstract ReducerSampler<T> getSampler();

    /**
     * 二元操作符
     */
    protected abstract IBinaryOP<T, T> getOp();

    /**
     * 二元操作符的逆运算
     * 若不存在则返回VoidOP.INSTANCE
     * 加法的逆运算是减法......
     */
    protected abstract IBinaryOP<T, T> getInvOp();
}
