/*
 * Addition operators for the six boxed numeric types, each a shared stateless singleton. They are
 * indexed by boxed class so getOp can choose one from a sample value's runtime class. A class
 * outside the map yields VoidOP.INSTANCE, which throws when applied, so an unsupported type fails
 * at first use rather than at lookup.
 */
package com.galnevel.fea.mvar.binaryop;

import java.util.HashMap;

public class AddTo {
    public static final IBinaryOP<Long, Long> LONG_INSTANCE = new IBinaryOP<Long, Long>() {
        @Override
        public Long operator(Long a, Long b) {
            // Long.sum wraps on overflow like plain long addition, so Long.MAX_VALUE plus 1 gives
            // Long.MIN_VALUE.
            return Long.sum(a, b);
        }
    };

    public static final IBinaryOP<Integer, Integer> INTEGER_INSTANCE = new IBinaryOP<Integer, Integer>() {
        @Override
        public Integer operator(Integer a, Integer b) {
            return Integer.sum(a, b);
        }
    };

    public static final IBinaryOP<Short, Short> SHORT_INSTANCE = new IBinaryOP<Short, Short>() {
        @Override
        public Short operator(Short a, Short b) {
            // The sum is computed as int and then narrowed, so it wraps: 32767 plus 1 gives
            // -32768.
            return (short) (a + b);
        }
    };

    public static final IBinaryOP<Byte, Byte> BYTE_INSTANCE = new IBinaryOP<Byte, Byte>() {
        @Override
        public Byte operator(Byte a, Byte b) {
            return (byte) (a + b);
        }
    };

    public static final IBinaryOP<Double, Double> DOUBLE_INSTANCE = new IBinaryOP<Double, Double>() {
        @Override
        public Double operator(Double a, Double b) {
            return a + b;
        }
    };

    public static final IBinaryOP<Float, Float> FLOAT_INSTANCE = new IBinaryOP<Float, Float>() {
        @Override
        public Float operator(Float a, Float b) {
            return a + b;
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

    /**
     * Compares by identity against the six registered singletons, so a separately created adding
     * operator returns false.
     */
    public static boolean isAddToInstance(IBinaryOP<?, ?> op) {
        for (IBinaryOP instance : INSTANCE_MAP.values()) {
            if (op == instance)
                return true;
        }
        return false;
    }

    public static <T> IBinaryOP<T, T> getOp(T value) {
        // Lookup uses the exact runtime class, so a null value throws NullPointerException here.
        IBinaryOP<T, T> op = (IBinaryOP<T, T>)(INSTANCE_MAP.get(value.getClass()));
        if (null == op)
            op = (IBinaryOP<T, T>)VoidOP.INSTANCE;
        return op;
    }
}
