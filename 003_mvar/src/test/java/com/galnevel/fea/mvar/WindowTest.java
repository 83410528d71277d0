/*
 * Checks the windowed reducers and the ring queue beneath them against samples taken in real time.
 * One Adder feeds both a Window and a PerSecond, while a QPSer is read directly and through the
 * exposed-variable registry. A Window over a Percentile is compared with its own latest sample.
 * BoundedQueue is checked on its own, with no sleeping.
 */
package com.galnevel.fea.mvar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnevel.fea.mvar.detail.BoundedQueue;
import com.galnevel.fea.mvar.detail.Percentile;
import com.galnevel.fea.mvar.detail.PercentileSamples;
import com.galnevel.fea.mvar.detail.WindowBase.SeriesFreq;
import org.junit.Test;

public class WindowTest {

    @Test
    public void windowsAndRatesFollowTheSamples() throws Exception {
        Adder adder = new Adder();
        Window<Long> window = new Window<>("wt_window", adder, 10, SeriesFreq.SERIES_IN_WINDOW);
        // A smaller window on the same reducer keeps the larger one.
        PerSecond<Long> perSecond = new PerSecond<>("wt_per_second", adder);
        QPSer qps = new QPSer("wt_qps", 5);
        assertEquals(Long.valueOf(0), window.getValue());

        adder.addValue(100);
        qps.addValue(40);
        // Waits long enough for the background sampling to have recorded the 100 added and the 40
        // counted.
        Thread.sleep(2500);

        assertEquals(Long.valueOf(100), window.getValue());
        long rate = perSecond.getValue();
        // The 100 added over the wait must show as a rate above 25 and at most 100, which leaves
        // room for when the sampler happens to run.
        assertTrue("rate " + rate, rate > 25 && rate <= 100);
        assertEquals(40L, qps.getCount());
        assertEquals(40L, qps.getWinCount());
        // The QPSer named wt_qps exposes its count as a separate variable with the suffix _Count.
        assertEquals("40", Variable.describeExposed("wt_qps_Count"));
        String series = Variable.describeSeriesExposed("wt_window");
        // The series of a SERIES_IN_WINDOW window is JSON whose trend data starts at index 0.
        assertTrue(series, series.startsWith("{\"label\":\"trend\",\"data\":[[0,"));
    }

    @Test
    public void windowWithoutInverseCountsTheLatestSecondOnce() throws Exception {
        Percentile percentile = new Percentile();
        Window<PercentileSamples> window = new Window<>(percentile, 10, SeriesFreq.SERIES_IN_SECOND);
        percentile.addValue(10);
        percentile.addValue(20);
        // Polls up to 40 times, 50 ms apart (about 2 s), until a newest sample exists and its
        // getNumber(1.0) is nonzero, so the comparison below sees a second that holds both values.
        for (int i = 0; i < 40 && (window.getSamples(1).isEmpty() || window.getSamples(1).get(0).getNumber(1.0) == 0); i++) {
            Thread.sleep(50);
        }
        assertEquals(window.getSamples(1).get(0), window.getValue(1));
    }

    @Test
    public void boundedQueueGrowsAfterWrapping() {
        BoundedQueue<Integer> queue = new BoundedQueue<>(4);
        // With capacity 4, pushing 1 to 7 pushes out 1, 2 and 3, leaving 4 at the top (oldest) and
        // 7 at the bottom (newest).
        for (int i = 1; i <= 7; i++) {
            queue.elimPush(i);
        }
        // Asking for the current capacity changes nothing; asking for 5 grows the queue while its
        // contents wrap around the array.
        queue.ensureCapacity(4);
        queue.ensureCapacity(5);
        assertEquals(4, queue.size());
        assertEquals(Integer.valueOf(4), queue.top());
        assertEquals(Integer.valueOf(7), queue.bottom());
        // With room for 5, pushing 8 pushes nothing out (4..8), and pushing 9 drops only 4, so the
        // top becomes 5.
        queue.elimPush(8);
        queue.elimPush(9);
        assertEquals(Integer.valueOf(5), queue.top());
        assertEquals(Integer.valueOf(9), queue.bottom());
    }
}
