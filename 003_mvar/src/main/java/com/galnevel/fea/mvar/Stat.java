/*
 * Running sum and count of recorded values. add and minus change this object in place and return
 * it for chaining, and the average is derived on demand.
 */
package com.galnevel.fea.mvar;

import com.galnevel.fea.mvar.detail.IClone;

public class Stat implements IClone<Stat>, Cloneable{
    private long sum;
    private long num;
    
    Stat() {}

    /**
     * Takes the count first, then the sum.
     */
    Stat add(long num, long sum) {
        this.num += num;
        this.sum += sum;
        return this;
    }
    Stat add(Stat rhs) {
        sum += rhs.sum;
        num += rhs.num;
        return this;
    }
    Stat minus(Stat rhs) {
        // Throws before changing anything if the resulting num would be negative.
        if (num < rhs.num) {
            throw new RuntimeException("Stat num can't be negative");
        }
        sum -= rhs.sum;
        num -= rhs.num;
        return this;
    }

    public long getSum() {
        return sum;
    }
    public long getNum() {
        return num;
    }
    public long getAvgLong() {
        return Math.round(getAvgDouble());
    }
    public double getAvgDouble() {
        long tmpNum = num;
        // A zero count gives 0 instead of dividing by zero; sum 10 over num 4 gives 2.5, which
        // getAvgLong rounds to 3.
        return (tmpNum == 0) ? 0 : ((double)sum/tmpNum);
    }
    
    public Stat clone() {
        try {
            return (Stat)super.clone();
        }
        catch (Exception e) {
            throw new RuntimeException("stat clone error:",e);
        }
    }
    @Override
    public String toString() {
        return String.valueOf(getAvgDouble());
    }
}
