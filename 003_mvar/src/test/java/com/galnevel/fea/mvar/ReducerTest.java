/*
 * Tests the reducer variables (sum, max, min, average, fixed status and passive status) by feeding
 * them small values. The values are then read back through the registry of exposed variables and
 * its series view. The second test reaches the reducer's sampler by reflection and takes sixty
 * samples directly, so the series is filled without waiting.
 */
package com.galnevel.fea.mvar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;

import com.galnevel.fea.mvar.detail.Reducer;
import com.galnevel.fea.mvar.detail.Sampler;
import org.junit.Test;

public class ReducerTest {

    @Test
    public void reducersAreExposedListedAndDescribed() throws Exception {
        Adder adder = new Adder("rt", "adder");
        Maxer maxer = new Maxer("rt_maxer");
        Miner miner = new Miner("rt_miner");
        Averager averager = new Averager();
        averager.expose("rt_avg");
        Status<String> status = new Status<>("rt_status", "up");
        AtomicLong source = new AtomicLong(7);
        PassiveStatus<Long> passive = new PassiveStatus<>("rt_passive", source::get);

        // One value comes from another thread, which is joined before anything is read. The sum 5
        // + 3 + 9 + 4 = 21 therefore shows that writes from both threads are combined.
        Thread other = new Thread(() -> adder.addValue(5));
        other.start();
        other.join();
        for (int v : new int[]{3, 9, 4}) {
            adder.addValue(v);
            maxer.addValue(v);
            miner.addValue(v);
            averager.addValue(v);
        }
        source.set(11);

        assertTrue(Variable.listExposed().containsAll(java.util.Arrays.asList(
                "rt_adder", "rt_maxer", "rt_miner", "rt_avg", "rt_status", "rt_passive")));
        assertEquals("21", Variable.describeExposed("rt_adder"));
        assertEquals("9", Variable.describeExposed("rt_maxer"));
        assertEquals("3", Variable.describeExposed("rt_miner"));
        // (3 + 9 + 4) / 3 is 16 / 3, which reads as 5 as a long.
        assertEquals(5L, averager.getAvgLong());
        assertEquals("up", Variable.describeExposed("rt_status"));
        // With true, the string status is described as JSON, in quotes.
        assertEquals("\"up\"", Variable.describeExposed(status.getName(), true));
        // The passive status reads its supplier when it is described, so the value set to 11 after
        // creation is the one shown.
        assertEquals("11", Variable.describeExposed("rt_passive"));
        assertNull(Variable.describeExposed("rt_unknown"));

        assertTrue(passive.hide());
        assertFalse(Variable.listExposed().contains("rt_passive"));
        // Exposing under a new name removes the old name from the list, while the value, 21,
        // stays.
        adder.expose("rt_adder_renamed");
        assertFalse(Variable.listExposed().contains("rt_adder"));
        assertEquals("21", Variable.describeExposed("rt_adder_renamed"));
    }

    @Test
    public void trendSeriesFoldsSecondsWithTheReducersOwnOp() throws Exception {
        Adder adder = new Adder("rt_trend");
        adder.addValue(1200);
        Field field = Reducer.class.getDeclaredField("seriesSampler");
        field.setAccessible(true);
        Sampler sampler = (Sampler) field.get(adder);
        // Sixty calls fill the sixty second points that the series comment below counts.
        Method takeSample = Sampler.class.getMethod("takeSample");
        for (int i = 0; i < 60; i++) {
            takeSample.invoke(sampler);
        }
        String series = Variable.describeSeriesExposed("rt_trend");
        // 30 days and 24 hours come first; the newest minute is point 113, the seconds 114..173.
        assertTrue(series, series.contains("[113,1200]"));
        assertTrue(series, series.contains("[173,1200]"));
        assertNull(Variable.describeSeriesExposed("rt_maxer_none"));
    }
}
