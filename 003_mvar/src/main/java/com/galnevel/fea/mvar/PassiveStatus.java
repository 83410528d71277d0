/*
 * A status whose value the callback produces on every read instead of storing it. Each constructor
 * also invokes the callback once to give StatusBase its initial value. Optional combine and
 * inverse operators replace the StatusBase defaults when they are given, and a sampler is created
 * lazily the first time one is requested.
 */
package com.galnevel.fea.mvar;

import com.galnevel.fea.mvar.binaryop.IBinaryOP;
import com.galnevel.fea.mvar.detail.ReducerSampler;
import com.galnevel.fea.mvar.detail.StatusBase;

public class PassiveStatus<T> extends StatusBase<T>{
    private IUserCallback<T> getFn;
    private ReducerSampler<T> sampler;
    private IBinaryOP<T,T> op;
    private IBinaryOP<T,T> invOp;
    
    public PassiveStatus(IUserCallback<T> getFn) {
        super(getFn.getValue());
        this.getFn = getFn;
    }
    public PassiveStatus(String name, IUserCallback<T> getFn) {
        super(getFn.getValue());
        this.getFn = getFn;
        this.expose(name);
    }
    public PassiveStatus(String prefix, String name, IUserCallback<T> getFn) {
        super(getFn.getValue());
        this.getFn = getFn;
        exposeAs(prefix, name);
    }
    
    public PassiveStatus(IUserCallback<T> getFn, IBinaryOP<T,T> op) {
        this(getFn);
        this.op = op;
    }
    public PassiveStatus(IUserCallback<T> getFn, IBinaryOP<T,T> op, IBinaryOP<T,T> invOp) {
        this(getFn);
        this.op = op;
        this.invOp = invOp;
    }
    
    @Override
    protected IBinaryOP<T,T> getOp() {
        return (null != op) ? op : super.getOp();
    }
    @Override
    protected IBinaryOP<T,T> getInvOp() {
        return (null != invOp) ? invOp : super.getInvOp();
    }
    @Override
    public T getValue() {
        return getFn.getValue();
    }
    @Override
    public ReducerSampler<T> getSampler() {
        // Created and scheduled only on the first call; later calls return the same sampler.
        if (null == sampler) {
            sampler = new ReducerSampler<>(this);
            sampler.schedule();
        }
        return sampler;
    }
    @Override
    public void describe(StringBuilder sb, boolean quoteString) {
        T value = getValue();
        
        // Strings are wrapped in double quotes only when quoteString is set; other values use
        // their string form.
        if (value instanceof String && quoteString) {
            sb.append('"').append(value).append('"');
        }
        else {
            sb.append(value);
        }
    }

}
