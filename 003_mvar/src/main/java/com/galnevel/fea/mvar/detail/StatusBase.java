/*
 * Base for status variables that hold one current, non-null value instead of accumulating samples,
 * so the reset and identity calls throw. Its add and subtract ops are chosen from the value's
 * type. Once the variable is exposed, it may start a per-second series of that value.
 */
package com.galnevel.fea.mvar.detail;

import com.galnevel.fea.mvar.binaryop.AddTo;
import com.galnevel.fea.mvar.binaryop.IBinaryOP;
import com.galnevel.fea.mvar.binaryop.MinusFrom;
import com.galnevel.fea.mvar.binaryop.VoidOP;

public abstract class StatusBase<T> extends AbstractReducer<T> {
    protected T value;

    private SeriesSampler seriesSampler;

    public StatusBase(T value) {
        if (null == value) {
            throw new RuntimeException("Status value cannot be null");
        }
        this.value = value;
    }

    @Override
    protected T getValueAndReset() {
        throw new RuntimeException("not support getValueAndReset");
    }

    @Override
    protected T getIdentity() {
        throw new RuntimeException("status not support getIdentity");
    }

    @Override
    protected IBinaryOP<T, T> getOp() {
        return AddTo.getOp(value);
    }

    @Override
    protected IBinaryOP<T, T> getInvOp() {
        return MinusFrom.getOp(value);
    }

    @Override
    public void describe(StringBuilder sb, boolean quoteString) {
        if (value instanceof String && quoteString) {
            sb.append('"').append(value).append('"');
        } else {
            sb.append(getValue());
        }
    }

    @Override
    protected void exposeImpl(String prefix, String name) {
        super.exposeImpl(prefix, name);
        // The series is created at most once, and only when the op for this value is not a VoidOP.
        // The field keeps the sampler reachable, since Sampler itself holds only a weak reference.
        if (null == seriesSampler) {
            if (!(getOp() instanceof VoidOP)) {
                seriesSampler = new SeriesSampler();
                seriesSampler.schedule();
            }
        }
    }

    @Override
    public boolean describeSeries(StringBuilder sb) {
        // Returns false when no series exists, either before exposure or for a VoidOP value.
        if (null == seriesSampler) {
            return false;
        }
        seriesSampler.describe(sb);
        return true;
    }

    private class SeriesSampler extends Sampler {
        private Series<T> series;

        SeriesSampler() {
            series = new Series<>(StatusBase.this.getOp());
        }

        @Override
        public void takeSample() {
            series.append(StatusBase.this.getValue());
        }

        public void describe(StringBuilder sb) {
            this.series.describe(sb);
        }
    }
}
