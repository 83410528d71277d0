/*
 * Subtraction operators for the six boxed numeric types, each a shared singleton keyed by boxed
 * class, so getOp can pick one from a sample value's runtime class. Unsupported classes get
 * VoidOP.INSTANCE, which throws once applied.
 */
package com.galnevel.fea.mvar.binaryop;

import java.util.HashMap;

public class MinusFrom {
    public static final IBinaryOP<Long, Long> LONG_INSTANCE = new IBinaryOP<Long, Long>() {
        @Override
        public Long operator(Long a, Long b) {
            // Long subtraction wraps on overflow: Long.MIN_VALUE minus 1 yields Long.MAX_VALUE.
            return a - b;
        }
    };

    public static final IBinaryOP<Integer, Integer> INTEGER_INSTANCE = new IBinaryOP<Integer, Integer>() {
        @Override
        public Integer operator(Integer a, Integer b) {
            return a - b;
        }
    };

    public static final IBinaryOP<Short, Short> SHORT_INSTANCE = new IBinaryOP<Short, Short>() {
        @Override
        public Short operator(Short a, Short b) {
            // The difference is computed in int and then narrowed, so the result wraps: -32768
            // minus 1 gives 32767.
            return (short) (a - b);
        }
    };

    public static final IBinaryOP<Byte, Byte> BYTE_INSTANCE = new IBinaryOP<Byte, Byte>() {
        @Override
        public Byte operator(Byte a, Byte b) {
            // Narrowing wraps the same way for bytes: -128 minus 1 gives 127.
            return (byte) (a - b);
        }
    };

    public static final IBinaryOP<Double, Double> DOUBLE_INSTANCE = new IBinaryOP<Double, Double>() {
        @Override
        public Double operator(Double a, Double b) {
            return a - b;
        }
    };

    public static final IBinaryOP<Float, Float> FLOAT_INSTANCE = new IBinaryOP<Float, Float>() {
        @Override
        public Float operator(Float a, Float b) {
            return a - b;
        }
    };

    private static final HashMap<Class<?>, IBinaryOP<?, ?>> INSTANCE_MAP = new HashMap<>();

    static {
        INSTANCE_MAP.put(Long.class, LONG_INSTANCE);
        INSTANCE_MAP.put(Integer.class, INTEGER_INSTANCE);
        INSTANCE_MAP.put(Short.class, SHORT_INSTANCE);
        INSTANCE_MAP.put(Byte.class, BYTE_INSTANCE);
        INSTANCE_MAP.put(Float.class, FLOAT_INSTANCE);
        INSTANCE_MAP.put(Double.class, DOUBLE_INSTANCE);
    }

    public static <T> IBinaryOP<T, T> getOp(T value) {
        // Lookup is by exact runtime class; a null value throws NullPointerException, and any
        // class not registered above gets VoidOP.
        IBinaryOP<T, T> op = (IBinaryOP<T, T>)(INSTANCE_MAP.get(value.getClass()));
        if (null == op)
            op = (IBinaryOP<T, T>)VoidOP.INSTANCE;
        return op;
    }
}
