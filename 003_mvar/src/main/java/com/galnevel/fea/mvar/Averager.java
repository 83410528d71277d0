/*
 * Accumulates a count and a sum of samples per thread and combines them into a Stat for averages.
 * Each thread's agent holds one long that packs a 16-bit count and a 48-bit sum, and addValue
 * updates it by compare-and-swap. When either part would overflow, the agent is committed to the
 * combiner and restarted from zero. getValue and getValueAndReset fold all agents into a Stat
 * through AddToStat, and AddStat and MinusStat are supplied as the reducer's operation and its
 * inverse.
 */
package com.galnevel.fea.mvar;

import com.galnevel.fea.mvar.binaryop.IBinaryOP;
import com.galnevel.fea.mvar.detail.AbstractReducer;
import com.galnevel.fea.mvar.detail.Agent;
import com.galnevel.fea.mvar.detail.AgentCombiner;
import com.galnevel.fea.mvar.detail.LongContainer;
import com.galnevel.fea.mvar.detail.ReducerSampler;

/**
 * Sampled integer value, such as latency.
 * <p>
 * Supply nearly lock-free modification, and only the op for average and window sample is exposed now.
 */
public class Averager extends AbstractReducer<Stat> {
    private static final int NUM_BIT_WIDTH = 16;
    private static final int SUM_BIT_WIDTH = 64 - NUM_BIT_WIDTH;
    /**
     * The sum range is signed 48 bits, from 2^47-1 down to -2^47, and addValue rejects any single
     * value outside it.
     */
    private static final long MAX_SUM_PER_THREAD = (0x1L << (SUM_BIT_WIDTH - 1)) - 1;
    private static final long MIN_SUM_PER_THREAD = -1 * (0x01L << (SUM_BIT_WIDTH - 1));
    /**
     * An agent holds at most 65535 samples before it must be committed.
     */
    private static final long MAX_NUM_PER_THREAD = (0x1L << NUM_BIT_WIDTH) - 1;

    private AgentCombiner<Stat, Long> combiner = new AgentCombiner<>(new Stat(), 0L, AddToStat.INSTANCE);
    private ReducerSampler<Stat> sampler;

    public long getAvgLong() {
        return getValue().getAvgLong();
    }

    public double getAvgDouble() {
        return getValue().getAvgDouble();
    }

    @Override
    public Stat getValue() {
        return combiner.combineAgents();
    }

    @Override
    public Stat getValueAndReset() {
        return combiner.resetAllAgents();
    }

    public Averager addValue(int value) {
        addValue((long) value);
        return this;
    }

    /**
     * Per-thread packed value:
     * lower 16 bits: summed count,
     * higher 48 bits: sum of values.
     */
    public Averager addValue(long value) {
        if (value > MAX_SUM_PER_THREAD || value < MIN_SUM_PER_THREAD) {
            throw new RuntimeException("Averager value overflow" + value);
        }

        // The agent is per thread; the first call on a thread creates one holding 0 and registers
        // it with the combiner.
        Agent<Long> agent = combiner.getTlsAgent();
        if (null == agent) {
            agent = new Agent<>(new LongContainer(0L), combiner);
            combiner.setTlsAgent(agent);
        }

        while (true) {
            long n = agent.getElementContainer().load();
            long num = getNum(n);
            long sum = getSum(n);
            // Flushes before an update would overflow, for example when num is already 65535, or
            // when sum is 2^47-10 and value is 20. Afterwards the exchange expects 0, so it
            // succeeds only if the container was reset; otherwise the loop reloads.
            if (num + 1 > MAX_NUM_PER_THREAD || sumWillOverflow(sum, value)) {
                combiner.commitAndReset(agent);
                n = 0;
                num = 0;
                sum = 0;
            }
            // Retried until no concurrent change lands between the load and the exchange.
            if (agent.getElementContainer().compareExchange(n, compress(num + 1, sum + value))) {
                break;
            }
        }
        return this;
    }

    @Override
    public ReducerSampler<Stat> getSampler() {
        // Created and scheduled lazily on the first call; later calls return the same sampler.
        if (null == sampler) {
            sampler = new ReducerSampler<>(this);
            sampler.schedule();
        }
        return sampler;
    }

    @Override
    public void describe(StringBuilder sb, boolean quoteString) {
        sb.append(getValue());
    }

    @Override
    protected IBinaryOP<Stat, Stat> getOp() {
        return AddStat.INSTANCE;
    }

    @Override
    protected IBinaryOP<Stat, Stat> getInvOp() {
        return MinusStat.INSTANCE;
    }

    @Override
    protected Stat getIdentity() {
        return combiner.getResultIdentity();
    }

    private static long getSum(long n) {
        // The arithmetic shift keeps the sign: for packed (-5<<16)+3 = -327677 this yields -5, and
        // getNum yields 3.
        return (n >> NUM_BIT_WIDTH);
    }

    private static long getNum(long n) {
        return (n & ((0x1L << NUM_BIT_WIDTH) - 1));
    }

    private static long compress(long num, long sum) {
        return (sum << NUM_BIT_WIDTH) + num;
    }

    /**
     * Only operands of the same sign can leave the 48-bit range, and because both are within it,
     * their long sum cannot itself overflow.
     */
    private static boolean sumWillOverflow(long sum, long value) {
        if (sum > 0 && value > 0) {
            return (sum + value) > MAX_SUM_PER_THREAD;
        }
        if (sum < 0 && value < 0) {
            return (sum + value) < MIN_SUM_PER_THREAD;
        }
        return false;
    }

    private static class AddStat implements IBinaryOP<Stat, Stat> {
        private static final AddStat INSTANCE = new AddStat();

        @Override
        public Stat operator(Stat a, Stat b) {
            return a.add(b);
        }
    }

    private static class AddToStat implements IBinaryOP<Stat, Long> {
        private static final AddToStat INSTANCE = new AddToStat();

        @Override
        public Stat operator(Stat a, Long n) {
            // Unpacks one agent's long into count and sum and adds them into the Stat in place.
            long num = getNum(n);
            long sum = getSum(n);
            a.add(num, sum);
            return a;
        }
    }

    private static class MinusStat implements IBinaryOP<Stat, Stat> {
        private static final MinusStat INSTANCE = new MinusStat();

        @Override
        public Stat operator(Stat a, Stat b) {
            return a.minus(b);
        }
    }
}
