/*
 * Collects latency percentiles. Each thread records values into its own PercentileSamples inside
 * an ObjectContainer. When a per-thread interval fills up, AddLatency flushes it into the shared
 * global samples under the global lock. Reads combine the global and per-thread samples through
 * AgentCombiner with AddPercentileSamples. Because the inverse operator is VoidOP, a
 * ReducerSampler takes getValueAndReset snapshots instead of subtracting cumulative values.
 */
package com.galnevel.fea.mvar.detail;

import com.galnevel.fea.mvar.binaryop.IBinaryOP;
import com.galnevel.fea.mvar.binaryop.VoidOP;

public class Percentile extends AbstractReducer<PercentileSamples> {
    private AgentCombiner<PercentileSamples, PercentileSamples> combiner;
    private ReducerSampler<PercentileSamples> sampler;

    public Percentile() {
        combiner = new AgentCombiner<PercentileSamples, PercentileSamples>(new PercentileSamples(PercentileInterval.GLOBAL_SAMPLE_SIZE), new PercentileSamples(PercentileInterval.THREAD_SAMPLE_SIZE), AddPercentileSamples.INSTANCE);
    }

    /**
     * bigSize sets the global interval size. It must be at least THREAD_SAMPLE_SIZE (32), because
     * PercentileInterval.merge throws when a smaller interval receives a larger one.
     */
    public Percentile(int bigSize) {
        combiner = new AgentCombiner<PercentileSamples, PercentileSamples>(new PercentileSamples(bigSize), new PercentileSamples(PercentileInterval.THREAD_SAMPLE_SIZE), AddPercentileSamples.INSTANCE);
    }

    @Override
    public void describe(StringBuilder sb, boolean quoteString) {
        throw new RuntimeException("not support");
    }

    @Override
    public PercentileSamples getValue() {
        return combiner.combineAgents();
    }

    public Percentile addValue(int latency) {
        return addValue((long) latency);
    }

    public Percentile addValue(long latency) {
        // Values are limited to 0..Integer.MAX_VALUE because intervals store samples as int.
        if (latency < 0 || latency > Integer.MAX_VALUE) {
            throw new RuntimeException("latency value overflow:" + latency);
        }
        // The first call on a thread creates a 32-slot PercentileSamples agent and registers it
        // through setTlsAgent; later calls on that thread reuse it.
        Agent<PercentileSamples> agent = combiner.getTlsAgent();
        if (null == agent) {
            PercentileSamples p = new PercentileSamples(PercentileInterval.THREAD_SAMPLE_SIZE);
            agent = new Agent<>(new ObjectContainer<PercentileSamples>(p), combiner);
            combiner.setTlsAgent(agent);
        }
        agent.mergeGlobal(new AddLatency(latency));
        return this;
    }

    @Override
    public ReducerSampler<PercentileSamples> getSampler() {
        if (null == sampler) {
            sampler = new ReducerSampler<PercentileSamples>(this);
            sampler.schedule();
        }
        return sampler;
    }

    @Override
    public PercentileSamples getValueAndReset() {
        return combiner.resetAllAgents();
    }

    @Override
    public IBinaryOP<PercentileSamples, PercentileSamples> getOp() {
        return AddPercentileSamples.INSTANCE;
    }

    @Override
    public IBinaryOP<PercentileSamples, PercentileSamples> getInvOp() {
        return VoidOP.INSTANCE;
    }

    @Override
    protected PercentileSamples getIdentity() {
        return combiner.getResultIdentity();
    }

    /**
     * Merges b into a in place and returns a, so the left operand is changed.
     */
    private static class AddPercentileSamples implements IBinaryOP<PercentileSamples, PercentileSamples> {
        private static final AddPercentileSamples INSTANCE = new AddPercentileSamples();

        @Override
        public PercentileSamples operator(PercentileSamples a, PercentileSamples b) {
            a.merge(b);
            return a;
        }
    }


    //agent lock global and container unlock
    public static class AddLatency implements IBinaryOP<GlobalControl<PercentileSamples>, PercentileSamples> {
        private final static long MAX_INT = Integer.MAX_VALUE;
        private final long latency;

        public AddLatency(long latency) {
            this.latency = latency;
        }

        @Override
        public GlobalControl<PercentileSamples> operator(GlobalControl<PercentileSamples> globalControl, PercentileSamples localValue) {
            // Values are grouped by magnitude. 0, 1 and 2 share index 0, larger values use
            // DetailUtils.log2(x) minus one, and the index is capped at 31, the last of the 32
            // intervals.
            int index = getIntervalIndex(latency);
            PercentileInterval interval = localValue.getIntervalAt(index);
            // A full local interval still holds every value it received, so its numAdded equals
            // numSamples, as merge requires, and it is moved whole into the matching global
            // interval. Its count is then taken out of the local total, so each value is counted
            // in one place only. The interval is cleared before the new value goes in.
            if (interval.isFull()) {
                PercentileSamples global = globalControl.lock();
                try {
                    global.getIntervalAt(index).merge(interval);
                    global.addNumAdded(interval.getNumAdded());
                } finally {
                    globalControl.unLock();
                }
                localValue.addNumAdded(-interval.getNumAdded());
                interval.clear();
            }
            interval.add64(latency);
            localValue.addNumAdded(1);
            return globalControl;
        }

        private static int getIntervalIndex(long x) {
            if (x <= 2) {
                return 0;
            } else if (x > MAX_INT) {
                return 31;
            } else {
                return DetailUtils.log2(x) - 1;
            }
        }
    }
}
