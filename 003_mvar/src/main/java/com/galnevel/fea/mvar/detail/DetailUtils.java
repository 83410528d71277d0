/*
 * Static helpers: a monotonic microsecond clock, copying of values, and creation of per-thread
 * containers chosen by runtime type. They also provide random numbers, a ceiling log2, randomized
 * rounding, and sleep and join wrappers that log an interrupt and set the flag again.
 */
package com.galnevel.fea.mvar.detail;

import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DetailUtils {
    private static final Logger LOGGER = LogManager.getLogger(DetailUtils.class);

    /**
     * Based on System.nanoTime, so it only measures elapsed time and has no relation to wall-clock
     * time.
     */
    public static long getMicroSeconds() {
        return System.nanoTime() / 1000;
    }

    static <T> T getCloneInstance(T value) {
        assert null != value;
        // Boxed numbers are immutable and returned as they are; IClone values get a copy; any
        // other type throws.
        if (value instanceof Number) {
            return value;
        } else if (value instanceof IClone){
            IClone<T> v = (IClone<T>)value;
            return v.clone();
        } else {
            throw new RuntimeException("getCloneInstance not support type:" + value.getClass());
        }
    }

    public static <T> T getDefaultInstance(Class<T> tClass) {
        try {
            // Only direct subclasses of Number, such as Long or Integer, are built from the string
            // "0"; any other class needs an accessible no-argument constructor.
            if (tClass.getSuperclass() == Number.class) {
                return tClass.getConstructor(String.class).newInstance("0");
            } else {
                return tClass.newInstance();
            }
        } catch (Exception e) {
            throw new RuntimeException("getDefaultInstance", e);
        }
    }

    static <T> IElementContainer<T> getElementContainer(T value) {
        assert null != value;
        // Only Long gets a LongContainer, and IClone values are copied into an ObjectContainer;
        // other types, including Integer or Double, throw.
        if (value instanceof Long) {
            Long v =  (Long)value;
            return (IElementContainer<T>)new LongContainer(v);
        } else if (value instanceof  IClone){
            IClone<T> v = (IClone<T>)value;
            v = (IClone<T>)v.clone();
            return (IElementContainer<T>)new ObjectContainer(v);
        } else {
            throw new RuntimeException("getElementContainer not support type:" + value.getClass());
        }
    }

    private static final Random RANDOM = new Random(System.nanoTime());

    /**
     * 产生一个随机的非负long
     */
    public static long getRandomLong() {
        // v1 fills bits 32 to 62, v2 bits 1 to 31 and v3 bit 0, so the parts never overlap and bit
        // 63 stays clear.
        long v1 = ((long) RANDOM.nextInt(Integer.MAX_VALUE)) << 32;
        long v2 = ((long) RANDOM.nextInt(Integer.MAX_VALUE)) << 1;
        long v3 = RANDOM.nextInt(2);
        return v1 + v2 + v3;
    }

    /**
     * 产生一个随机的非负long, 对mod取模，结果小于mod
     */
    public static long getRandomLong(long mod) {
        assert mod > 0;
        // This is the remainder of a non-negative value, so the result lies in [0, mod).
        return getRandomLong() % mod;
    }

    /**
     * 产生一个随机int，范围[0,bound)
     */
    public static int getRandomInt(int bound) {
        if (bound <= 0)
            throw new RuntimeException("getRandomInt:" + bound);
        return RANDOM.nextInt(bound);
    }

    public static int log2(long v) {
        assert v >= 0;
        long oriV = v;
        int res = 0;
        // Each step adds a bit count and shifts until v is below 16 for the table lookup; for
        // example, 1000 passes only the 8-bit step and leaves v = 3.
        if (v >= (1L << 32)) {
            res += 32;
            v >>= 32;
        }
        if (v >= (1L << 16)) {
            res += 16;
            v >>= 16;
        }
        if (v >= (1L << 8)) {
            res += 8;
            v >>= 8;
        }
        if (v >= (1L << 4)) {
            res += 4;
            v >>= 4;
        }

        res += LOG2_TABLE[(int)v];

        // 非2的幂时向上取整
        if (oriV > (1L << res))
            res++;

        return res;
    }

    private static final int[] LOG2_TABLE = new int[]{
        0,0,1,1,2,2,2,2,3,3,3,3,3,3,3,3
    };

    /**
     * 期望数学的四舍五入
     * a/b的整数部分 + ((a%b)/b的概率为下一位加1)
     */
    public static long roundOfExpectation(long a, long b) {
        if (0 == b)
            return 0;
        // Example: a = 7 and b = 2 give 3, plus 1 when the draw in [0, 2) is below 1, so the mean
        // is 3.5.
        return (a / b) + ((getRandomLong(b) < (a%b)) ? 1 : 0);
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        }  catch (Exception ex) {
            // An interrupt is logged and the interrupt flag is set again for the caller.
            LOGGER.warn("sleep exception:", ex);
            Thread.currentThread().interrupt();
        }
    }

    public static void join(Thread thr) {
        try {
            // Same handling as in sleep: an interrupt is logged and the thread's interrupt flag is
            // set again.
            thr.join();
        } catch (Exception ex) {
            LOGGER.warn("join exception:", ex);
            Thread.currentThread().interrupt();
        }
    }
}
