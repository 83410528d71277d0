/*
 * Stopwatch started at construction using System.nanoTime. Micro and milli readings round to the
 * nearest unit, so 1500 ns reads as 2 us.
 */
package com.galnevel.fea.mvar;

public class TimeElapse {
    private long startNanos;
    public TimeElapse() {
        startNanos = System.nanoTime();
    }
    public long getNano() {
        return System.nanoTime() - startNanos;
    }
    public long getMicro() {
        return Math.round((double)(System.nanoTime() - startNanos)/1000);
    }
    public long getMilli() {
        return Math.round((double)(System.nanoTime() - startNanos)/1000000);
    }
}
