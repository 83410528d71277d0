/*
 * Tests the latency recorders with values whose statistics are known. The recorder and its CDF get
 * 1 to 100; the window and mixed types get 10 to 100 in steps of 10. Results are read both from
 * the objects and through exposed names that join the prefix, the name, Latency and the statistic,
 * such as lt_recorder_Latency_max.
 */
package com.galnevel.fea.mvar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LatencyTest {

    @Test
    public void recorderReportsCountsExtremesAndPercentiles() throws Exception {
        LatencyRecorder recorder = new LatencyRecorder("lt", "recorder");
        for (int i = 100; i >= 1; i--) {
            recorder.addValue(i);
        }
        // A negative value is added as well. The count of 101 and the min of 0 show it is counted
        // and read as 0, which makes the average 5050 / 101 = 50.
        recorder.addValue(-5);
        // The percentiles are read through a cache of 100 ms, filled when the recorder is made.
        Thread.sleep(150);
        assertEquals(101, recorder.getCount());
        assertEquals(100, recorder.getMax());
        assertEquals(0, recorder.getMin());
        assertEquals(50, recorder.getAvgLong());
        assertEquals("100", Variable.describeExposed("lt_recorder_Latency_max"));
        assertEquals("50", Variable.describeExposed("lt_recorder_Latency_50"));
        assertEquals("99", Variable.describeExposed("lt_recorder_Latency_99"));
    }

    @Test
    public void cdfPointsTakeTheExactRank() throws Exception {
        LatencyRecorder recorder = new LatencyRecorder("lt", "cdf");
        for (int i = 1; i <= 100; i++) {
            recorder.addValue(i);
        }
        Thread.sleep(150);
        String cdf = Variable.describeSeriesExposed("lt_cdf_Latency_cdf");
        for (int p : new int[]{10, 30, 60, 70, 94, 95}) {
            // Each listed point must appear as [p,p], because with the values 1 to 100 the p-th
            // percent lies exactly on the value p.
            assertTrue(cdf, cdf.contains("[" + p + "," + p + "]"));
        }
    }

    @Test
    public void windowAndMixedReportTheLastSeconds() throws Exception {
        LatencyWindow window = new LatencyWindow("lt_window", 5);
        LatencyMixed mixed = new LatencyMixed("lt_mixed", 5);
        for (int i = 1; i <= 10; i++) {
            window.addValue(i * 10);
            mixed.addValue(i * 10);
        }
        Thread.sleep(2500);
        // Ten values summing to 550 give an average of 55. The median reads as 50 and the 0.99
        // point as 100.
        assertEquals(10, window.getWinCount());
        assertEquals(100, window.getWinMax());
        assertEquals(10, window.getWinMin());
        assertEquals(55, window.getWinAvgLong());
        assertEquals(100, window.getPercentile(0.99));
        assertEquals(10, mixed.getWinCount());
        assertEquals(100, mixed.getWinMax());
        assertEquals(10, mixed.getWinMin());
        assertEquals(50, mixed.getPercentile(0.5));
        assertEquals("100", Variable.describeExposed("lt_mixed_Latency_max"));
    }
}
