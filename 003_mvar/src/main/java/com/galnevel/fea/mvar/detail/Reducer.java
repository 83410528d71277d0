/*
 * Folds values from many threads with a binary operator. Each thread writes through its own Agent
 * and element container, created lazily from the element identity. Reads combine all agents
 * through AgentCombiner. Windowed views come from a ReducerSampler built on first request.
 * Exposing the variable also starts a SeriesSampler of the running value, unless the inverse is
 * VoidOP or the value is a String.
 */
package com.galnevel.fea.mvar.detail;

import com.galnevel.fea.mvar.binaryop.IBinaryOP;
import com.galnevel.fea.mvar.binaryop.VoidOP;

/**
 * A reducer combining per-thread values with a binary operator.
 *
 * @param <T> value type
 */
public class Reducer<T> extends AbstractReducer<T> {
    private AgentCombiner<T, T> combiner;
    private ReducerSampler<T> sampler;
    private SeriesSampler seriesSampler;
    private IBinaryOP<T, T> invOp;

    public Reducer(T identity, IBinaryOP<T, T> op, IBinaryOP<T, T> invOp) {
        this.combiner = new AgentCombiner<T, T>(DetailUtils.getCloneInstance(identity), DetailUtils.getCloneInstance(identity), op);
        this.invOp = invOp;
    }

    public void describe(StringBuilder sb, boolean quoteString) {
        // Strings are wrapped in double quotes only when quoteString is set.
        if (combiner.getResultIdentity() instanceof String && quoteString) {
            sb.append('\"').append(getValue()).append('\"');
        } else {
            sb.append(getValue());
        }
    }

    public T getValue() {
        return combiner.combineAgents();
    }

    public T getValueAndReset() {
        return combiner.resetAllAgents();
    }

    protected IBinaryOP<T, T> getOp() {
        return combiner.getOp();
    }

    protected IBinaryOP<T, T> getInvOp() {
        return invOp;
    }

    protected T getIdentity() {
        return combiner.getResultIdentity();
    }

    public void addValue(T value) {
        Agent<T> agent = combiner.getTlsAgent();
        if (agent == null) {
            agent = new Agent<T>(DetailUtils.getElementContainer(combiner.getElementIdentity())
                    , combiner);
            combiner.setTlsAgent(agent);
        }
        // The operator runs inside the container's modify, under the container's lock.
        agent.getElementContainer().modify(getOp(), value);
    }

    public ReducerSampler<T> getSampler() {
        if (null == sampler) {
            sampler = new ReducerSampler<T>(this);
            sampler.schedule();
        }
        return sampler;
    }

    public boolean describeSeries(StringBuilder sb) {
        if (null == seriesSampler) {
            return false;
        }
        seriesSampler.describe(sb);
        return true;
    }

    protected void exposeImpl(String prefix, String name) {
        super.exposeImpl(prefix, name);
        // Created at most once. Reducers whose inverse is VoidOP, which ReducerSampler reads by
        // reset, get no series, and neither do String reducers.
        if (null == seriesSampler
                && !(getInvOp() instanceof VoidOP)
                && !(combiner.getElementIdentity() instanceof String)) {
            seriesSampler = new SeriesSampler(getOp());
            seriesSampler.schedule();
        }

    }

    private class SeriesSampler extends Sampler {
        private Series<T> series;

        SeriesSampler(IBinaryOP<T, T> op) {
            this.series = new Series<T>(op);
        }

        public void takeSample() {
            this.series.append(Reducer.this.getValue());
        }

        public void describe(StringBuilder sb) {
            this.series.describe(sb);
        }
    }

}
