/*
 * Pairs one thread's element container with the AgentCombiner that owns it. The combiner stores
 * the agent in its thread local through setTlsAgent and tracks the container under a weak key to
 * the agent.
 */
package com.galnevel.fea.mvar.detail;

import com.galnevel.fea.mvar.binaryop.IBinaryOP;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Agent is thread local element visitor
 */
public class Agent<T> {
    private static final Logger LOGGER = LogManager.getLogger(Agent.class);

    private AgentCombiner<?, T> combiner;
    private IElementContainer<T> elementContainer;

    public Agent(IElementContainer<T> elementContainer, AgentCombiner<?, T> combiner) {
        if (null ==elementContainer || null == combiner)
            throw new IllegalArgumentException("elementContainer or combiner cannot be null");
        this.combiner = combiner;
        this.elementContainer = elementContainer;
    }

    public IElementContainer<T> getElementContainer() {
        return elementContainer;
    }

    /**
     * Drops both references, after which isValid returns false.
     */
    void clear() {
        combiner = null;
        elementContainer = null;
    }

    <R extends IClone<R>> void mergeGlobal(IBinaryOP<GlobalControl<R>, T> op) {
        // GlobalControl casts the container to ObjectContainer, so this path only works for object
        // containers; with a LongContainer it raises ClassCastException.
        GlobalControl<R> g = new GlobalControl<R>(this, (AgentCombiner<R, ?>)combiner);
        elementContainer.mergeGlobal(op, g);
    }

    boolean isValid() {
        return combiner != null;
    }
}
