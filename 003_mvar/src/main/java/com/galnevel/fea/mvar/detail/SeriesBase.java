/*
 * Keeps a rolling history of one value at four resolutions, 60 seconds, 60 minutes, 24 hours and
 * 30 days, all in one fixed list. Each append writes the next second slot. When the seconds ring
 * fills, its 60 values are folded with the reducer op, passed through InplaceDivide and appended
 * as one minute. The same cascade carries minutes into hours and hours into days, where the ring
 * simply wraps. All writes run under the lock that Series also takes when rendering.
 */
package com.galnevel.fea.mvar.detail;

import com.galnevel.fea.mvar.binaryop.AddTo;
import com.galnevel.fea.mvar.binaryop.IBinaryOP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SeriesBase<T> {
    private static final Logger LOGGER = LogManager.getLogger(SeriesBase.class);
    protected IBinaryOP<T, T> op;
    protected ReentrantLock lock;
    /**
     * Next slot to write in each ring. Each is kept below its ring length (60, 60, 24, 30), which
     * fits in a byte.
     */
    protected byte nsecond;
    protected byte nminute;
    protected byte nhour;
    protected byte nday;
    protected Data<T> data;
    protected InplaceDivide<T> divide;

    public SeriesBase(IBinaryOP<T, T> op) {
        this.op = op;
        this.lock = new ReentrantLock();
        this.data = new Data<>();
        this.divide = new InplaceDivide<>(op);
    }

    /**
     * Any exception from the cascade is logged and dropped so it does not propagate to the caller,
     * and the lock is still released.
     */
    public void append(T t) {
        lock.lock();
        try {
            appendSecond(t);
        } catch (Exception e) {
            LOGGER.warn("append exception:", e);
        } finally {
            lock.unlock();
        }
    }

    private void appendSecond(T t) {
        data.setSecond(nsecond++, t);
        // The counter is reset before folding so the next append starts a new minute. The fold
        // reads slots 0 to 59, which were all written during this minute.
        if (nsecond >= 60) {
            nsecond = 0;
            T tmp = data.getSecond(0);
            for (int i = 1; i < 60; i++) {
                tmp = op.operator(tmp, data.getSecond(i));
            }
            tmp = divide.divide(tmp, 60);
            appendMinute(tmp);
        }
    }

    private void appendMinute(T t) {
        data.setMinute(nminute++, t);
        if (nminute >= 60) {
            nminute = 0;
            T tmp = data.getMinute(0);
            for (int i = 1; i < 60; i++) {
                tmp = op.operator(tmp, data.getMinute(i));
            }
            tmp = divide.divide(tmp, 60);
            appendHour(tmp);
        }
    }

    private void appendHour(T t) {
        data.setHour(nhour++, t);
        if (nhour >= 24) {
            nhour = 0;
            T tmp = data.getHour(0);
            for (int i = 1; i < 24; i++) {
                tmp = op.operator(tmp, data.getHour(i));
            }
            tmp = divide.divide(tmp, 24);
            appendDay(tmp);
        }
    }

    private void appendDay(T t) {
        data.setDay(nday++, t);
        if (nday >= 30) {
            nday = 0; // recircle
        }
    }

    /**
     * Turns a folded sum into an average when AddTo.isAddToInstance reports the reducer op as an
     * AddTo. For other ops, the folded value passes through unchanged.
     */
    private static class InplaceDivide<T> {
        static final IBinaryOP<Long, Integer> LONG_INSTANCE =
                (a, b) -> Math.round(a.doubleValue() / b);

        static final IBinaryOP<Integer, Integer> INTEGER_INSTANCE =
                (a, b) -> Math.round(a / b.floatValue());

        static final IBinaryOP<Short, Integer> SHORT_INSTANCE =
                (a, b) -> (short) Math.round(a / b.floatValue());

        static final IBinaryOP<Byte, Integer> BYTE_INSTANCE =
                (a, b) -> (byte) Math.round(a / b.floatValue());

        static final IBinaryOP<Float, Integer> FLOAT_INSTANCE =
                (a, b) -> (float) (a / b);

        static final IBinaryOP<Double, Integer> DOUBLE_INSTANCE =
                (a, b) -> (double) (a / b);

        /**
         * Used for any runtime class not in the map, and returns the value undivided.
         */
        static final IBinaryOP<Object, Integer> OBJECT_INSTANCE = (a, b) -> a;

        private static final HashMap<Class<?>, IBinaryOP<?, ?>> INSTANCE_MAP = new HashMap<>();

        static {
            INSTANCE_MAP.put(Long.class, LONG_INSTANCE);
            INSTANCE_MAP.put(Integer.class, INTEGER_INSTANCE);
            INSTANCE_MAP.put(Short.class, SHORT_INSTANCE);
            INSTANCE_MAP.put(Byte.class, BYTE_INSTANCE);
            INSTANCE_MAP.put(Float.class, FLOAT_INSTANCE);
            INSTANCE_MAP.put(Double.class, DOUBLE_INSTANCE);
        }

        private IBinaryOP<T, Integer> divideOp;
        private boolean addToInstance;

        InplaceDivide(IBinaryOP<?, ?> reducerOp) {
            this.addToInstance = AddTo.isAddToInstance(reducerOp);
        }

        /**
         * The divide op is picked once, from the runtime class of the first value divided, and is
         * reused afterwards.
         */
        T divide(T a, int b) {
            if (addToInstance) {
                if (null == divideOp) {
                    divideOp = getOp(a);
                }
                return divideOp.operator(a, b);
            }
            return a;
        }
        /**
         * ** Warning: var's dynamic class should be as same as generic param of IBinaryOP
         */
        private static <T> IBinaryOP<T, Integer> getOp(T var) {
            IBinaryOP<T, Integer> op = (IBinaryOP<T, Integer>) INSTANCE_MAP.get(var.getClass());
            if (null == op) {
                op = (IBinaryOP<T, Integer>) OBJECT_INSTANCE; // identity
            }
            return op;
        }
    }

    static class Data<T> {
        /**
         * 174 slots: seconds at 0 to 59, minutes at 60 to 119, hours at 120 to 143 and days at 144
         * to 173. The offsets in the accessors below depend on this layout.
         */
        public static final int FIX_LEN = 30 + 24 + 60 + 60;
        private List<T> array;

        public T getSecond(int i) {
            return array.get(i);
        }

        public void setSecond(int i, T e) {
            array.set(i, e);
        }

        public T getMinute(int i) {
            return array.get(60 + i);
        }

        public void setMinute(int i, T e) {
            array.set(60 + i, e);
        }

        public T getHour(int i) {
            return array.get(120 + i);
        }

        public void setHour(int i, T e) {
            array.set(120 + i, e);
        }

        public T getDay(int i) {
            return array.get(144 + i);
        }

        public void setDay(int i, T e) {
            array.set(144 + i, e);
        }

        public Data() {
            array = new ArrayList(FIX_LEN);
            // Pre-filled with nulls because ArrayList.set only replaces existing elements. Slots
            // that were never written read back as null.
            for (int i = 0; i < FIX_LEN; i++) {
                array.add(null);
            }
        }
    }
}
