/*
 * Renders a series' four rings as one JSON object labelled trend. It reads them under the series
 * lock so appends cannot move the counters mid-render.
 */
package com.galnevel.fea.mvar.detail;

import com.galnevel.fea.mvar.binaryop.IBinaryOP;

public class Series<T> extends SeriesBase<T> {
    public Series(IBinaryOP<T, T> op) {
        super(op);
    }

    public Series<T> describe(StringBuilder sb) {
        lock.lock();
        try {
            // Each counter is the next slot to be written, which is also the oldest entry, so each
            // ring prints oldest first. With nsecond at 5, the seconds come out as slots 5 to 59
            // and then 0 to 4.
            int second_begin = nsecond;
            int minute_begin = nminute;
            int hour_begin = nhour;
            int day_begin = nday;

            // count is the x coordinate and runs from 0 to 173 across days, hours, minutes and
            // seconds in that order, so the output reads coarse to fine. Unwritten slots print as
            // null.
            int count = 0;
            sb.append("{\"label\":\"trend\",\"data\":[");
            for (int i = 0; i < 30; i++) {
                if (0 != count) {
                    sb.append(',');
                }
                sb.append('[');
                sb.append(count);
                sb.append(',');
                sb.append(data.getDay((i + day_begin) % 30));
                sb.append(']');
                count++;
            }
            for (int i = 0; i < 24; i++) {
                if (0 != count) {
                    sb.append(',');
                }
                sb.append('[');
                sb.append(count);
                sb.append(',');
                sb.append(data.getHour((i + hour_begin) % 24));
                sb.append(']');
                count++;
            }
            for (int i = 0; i < 60; i++) {
                if (0 != count) {
                    sb.append(',');
                }
                sb.append('[');
                sb.append(count);
                sb.append(',');
                sb.append(data.getMinute((i + minute_begin) % 60));
                sb.append(']');
                count++;
            }
            for (int i = 0; i < 60; i++) {
                if (0 != count) {
                    sb.append(',');
                }
                sb.append('[');
                sb.append(count);
                sb.append(',');
                sb.append(data.getSecond((i + second_begin) % 60));
                sb.append(']');
                count++;
            }
            sb.append("]}");
        } finally {
            lock.unlock();
        }
        return this;
    }
}
