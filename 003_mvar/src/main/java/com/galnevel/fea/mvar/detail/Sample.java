/*
 * Pairs a value with a microsecond time. ReducerSampler stores capture timestamps here, and for
 * window results the span between two samples.
 */
package com.galnevel.fea.mvar.detail;

public class Sample<T> {
    private T data;
    private long timeUs;

    public Sample(T data) {
        this.data = data;
    }

    public Sample(T data, long ts) {
        this.data = data;
        this.timeUs = ts;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public long getTimeUs() {
        return timeUs;
    }

    public void setTimeUs(long timeUs) {
        this.timeUs = timeUs;
    }
}
