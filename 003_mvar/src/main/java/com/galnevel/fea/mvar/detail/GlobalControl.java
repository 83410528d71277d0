/*
 * Gives a merge step access to a combiner's global result. lock releases the container lock, takes
 * the combiner lock, then takes the container lock again, so the combiner lock is acquired first.
 */
package com.galnevel.fea.mvar.detail;

class GlobalControl<R extends IClone<R>> {
    private final ObjectContainer<?> objCnt;
    private final AgentCombiner<R, ?> combiner;

    GlobalControl(Agent<?> agent, AgentCombiner<R, ?> combiner) {
        this.objCnt = (ObjectContainer<?>)agent.getElementContainer();
        this.combiner = combiner;
    }

    R lock() {
        objCnt.unlock();
        combiner.lock();
        objCnt.lock();
        return combiner.getGlobalResult();
    }

    void unLock() {
        objCnt.unlock();
        combiner.unlock();
        objCnt.lock();
    }
}
