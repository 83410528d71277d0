/*
 * Combines per-thread values into one result of type R. Each thread registers its Agent once
 * through setTlsAgent, and the Agent's container is mapped from a weak reference to it.
 * globalResult holds values that were already committed or left behind by collected agents.
 * combineAgents reads globalResult plus every container, resetAllAgents does the same while
 * resetting them, and commitAndReset moves one container into globalResult. All of these, and
 * registration, share one lock.
 */
package com.galnevel.fea.mvar.detail;

import com.galnevel.fea.mvar.binaryop.IBinaryOP;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AgentCombiner<R, T> {
    private static final Logger LOGGER = LogManager.getLogger(AgentCombiner.class);

    private R resultIdentity;
    private T elementIdentity;
    private IBinaryOP<R, T> op;
    private ThreadLocal<Agent<T>> tlsAgent = new ThreadLocal<>();
    private ReentrantLock lock = new ReentrantLock();
    private R globalResult;
    /**
     * Each WeakReference is its own key, because WeakReference keeps identity equality. The map
     * holds the container strongly, so its last value stays readable after the agent is collected.
     */
    private HashMap<WeakReference<Agent<T>>, IElementContainer<T>> weakAgents = new HashMap<>();

    public AgentCombiner(R resultIdentity, T elementIdentity, IBinaryOP<R, T> op) {
        if (null == resultIdentity || null == elementIdentity || null == op)
            throw new IllegalArgumentException("params cannot be null");
        this.resultIdentity = resultIdentity;
        this.elementIdentity = elementIdentity;
        // Starts from a clone, so any change made to globalResult leaves resultIdentity intact for
        // later resets.
        this.globalResult = DetailUtils.getCloneInstance(this.resultIdentity);
        this.op = op;
    }

    public IBinaryOP<R, T> getOp() {
        return op;
    }

    public R getResultIdentity() {
        return resultIdentity;
    }

    public T getElementIdentity() {
        return elementIdentity;
    }

    R getGlobalResult() {
        return globalResult;
    }

    void lock() {
        lock.lock();
    }

    void unlock() {
        lock.unlock();
    }

    public R combineAgents() {
        lock.lock();
        try {
            // Works on a copy, so a read leaves globalResult unchanged except for folding in
            // values from collected agents.
            R resultValue = DetailUtils.getCloneInstance(globalResult);
            Iterator<Map.Entry<WeakReference<Agent<T>>, IElementContainer<T>>> it = weakAgents.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<WeakReference<Agent<T>>, IElementContainer<T>> item = it.next();
                IElementContainer<T> ele = item.getValue();
                T tlsValue = ele.load();
                resultValue = op.operator(resultValue, tlsValue);
                if (item.getKey().get() == null) {  //agent被回收了, 先把值累计到global并删除记录
                    it.remove();
                    // The value is already in resultValue; moving it into globalResult keeps it in
                    // later totals once its entry is gone.
                    globalResult = op.operator(globalResult, tlsValue);
                }
            }
            return resultValue;
        } finally {
            lock.unlock();
        }
    }

    public R resetAllAgents() {
        lock.lock();
        try {
            R resultValue = DetailUtils.getCloneInstance(globalResult);
            // Example with addition: globalResult 5 and containers holding 2 and 3 return 10,
            // leaving globalResult and both containers at 0.
            globalResult = DetailUtils.getCloneInstance(resultIdentity);
            Iterator<Map.Entry<WeakReference<Agent<T>>, IElementContainer<T>>> it = weakAgents.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<WeakReference<Agent<T>>, IElementContainer<T>> item = it.next();
                IElementContainer<T> ele = item.getValue();
                T oldValue = ele.exchange(DetailUtils.getCloneInstance(elementIdentity));
                resultValue = op.operator(resultValue, oldValue);
                if (item.getKey().get() == null)
                    it.remove();
            }
            return resultValue;
        } finally {
            lock.unlock();
        }
    }

    public void commitAndReset(Agent<T> agent) {
        // The fresh identity is made before locking. The exchange and the fold then happen under
        // the lock, so a concurrent combineAgents finds the value in exactly one place: the
        // container or globalResult.
        T defaultInstance = DetailUtils.getCloneInstance(elementIdentity);
        lock.lock();
        try {
            T value = agent.getElementContainer().exchange(defaultInstance);
            globalResult = op.operator(globalResult, value);
        } finally {
            lock.unlock();
        }
    }

    public void setTlsAgent(Agent<T> tlsAgent) {
        assert this.tlsAgent.get() == null;
        this.tlsAgent.set(tlsAgent);
        lock.lock();
        try {
            WeakReference<Agent<T>> weakReference = new WeakReference<>(tlsAgent);
            weakAgents.put(weakReference, tlsAgent.getElementContainer());
        } finally {
            lock.unlock();
        }
    }

    public Agent<T> getTlsAgent() {
        return tlsAgent.get();
    }
}
