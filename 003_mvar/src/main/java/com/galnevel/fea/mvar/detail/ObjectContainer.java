/*
 * Holds one value behind a ReentrantLock so that per-thread agents can read it, replace it or fold
 * into it while other threads read it. load hands back a clone, but store and exchange pass the
 * references themselves. mergeGlobal runs its operator while this container's lock is held. An
 * operator that then takes the global lock therefore acquires the two locks in
 * container-then-global order.
 */
package com.galnevel.fea.mvar.detail;

import com.galnevel.fea.mvar.binaryop.IBinaryOP;

import java.util.concurrent.locks.ReentrantLock;

public class ObjectContainer<T extends IClone<T>> implements IElementContainer<T> {

    private ReentrantLock lock = new ReentrantLock();
    private T value;

    public ObjectContainer(T value) {
        this.value = value;
    }

    /**
     * Package-private access to the same lock, so callers can hold it across several steps.
     */
    void lock() {
        lock.lock();
    }

    void unlock() {
        lock.unlock();
    }

    @Override
    public T load() {
        lock.lock();
        try {
            return value.clone();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void store(T newValue) {
        lock.lock();
        try {
            value = newValue;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T exchange(T newValue) {
        lock.lock();
        try {
            T oldValue = value;
            value = newValue;
            return oldValue;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public <T1> void modify(IBinaryOP<T, T1> op, T1 operand) {
        lock.lock();
        try {
            value = op.operator(value, operand);
        } finally {
            lock.unlock();
        }
    }

    @Override
    //container lock and globalControl unlock
    public <R extends IClone<R>> void mergeGlobal(IBinaryOP<GlobalControl<R>,T> op, GlobalControl<R> globalControl) {
        lock.lock();
        try {
            op.operator(globalControl, value);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean compareExchange(T expected, T value) {
        // This container offers no compare-and-exchange; every call throws.
        throw new RuntimeException("not support compareExchange");
    }
}
