/*
 * Publishes a callback's percentile samples as a cdf series. describe writes a quoted placeholder,
 * while describeSeries reads the samples once and emits twenty [x, value] pairs as JSON.
 */
package com.galnevel.fea.mvar;

import com.galnevel.fea.mvar.detail.PercentileSamples;

/**
 * Exposes pre-defined percentiles as a cdf series.
 */
public class CDF extends Variable {
    private IUserCallback<PercentileSamples> callback;

    public CDF(IUserCallback<PercentileSamples> callback) {
        this.callback = callback;
    }

    @Override
    public void describe(StringBuilder sb, boolean quoteString) {
        sb.append('"').append("click to view").append('"');
    }

    @Override
    public boolean describeSeries(StringBuilder sb) {
        PercentileSamples cb = callback.getValue();
        PercentilePair[] values = new PercentilePair[20];
        int n = 0;
        // x runs 10 to 90 in steps of ten, then 91 to 99 one by one. The last two entries use x =
        // 100 for the 99.9th percentile and 101 for the 99.99th, which fills all 20 slots.
        for (int i = 1; i < 10; i++) {
            values[n++] = new PercentilePair(i * 10, cb.getNumber(i / 10.0));
        }
        for (int i = 91; i < 100; i++) {
            values[n++] = new PercentilePair(i, cb.getNumber(i / 100.0));
        }
        values[n++] = new PercentilePair(100, cb.getNumber(0.999));
        values[n++] = new PercentilePair(101, cb.getNumber(0.9999));

        // The output has the form {"label":"cdf","data":[[10,v],[20,v],...]}.
        sb.append("{\"label\":\"cdf\",\"data\":[");
        for (int i = 0; i < n; i++) {
            if (0 != i) {
                sb.append(',');
            }
            sb.append('[').append(values[i].first).append(',').append(values[i].second).append(']');
        }
        sb.append("]}");
        return true;
    }

    private static class PercentilePair {
        private int first;
        private int second;

        PercentilePair(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }
}
