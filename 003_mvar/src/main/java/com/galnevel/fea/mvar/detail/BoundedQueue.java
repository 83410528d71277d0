/*
 * Fixed-capacity double-ended ring buffer on an ArrayList pre-filled with nulls, so any slot can
 * be set by index. The element i places from the top sits at (start + i) % capacity. push and
 * popBottom work at the bottom end, while pushTop and pop work at the top. When the buffer is
 * full, push and pushTop return false, elimPush evicts the top element, and ensureCapacity grows
 * the ring while keeping occupied slots contiguous.
 */
package com.galnevel.fea.mvar.detail;

import java.util.ArrayList;
import java.util.List;

public class BoundedQueue<T> {
    private int capacity;   // 容量
    private List<T> data;   // 数据
    private int start;      // 左起首位置
    private int count;      // 元素个数

    public BoundedQueue(int cap) {
        if (cap <= 0)
            throw new IllegalArgumentException("capacity:" + cap);
        capacity = cap;
        data = new ArrayList<T>(cap);
        for (int i = 0; i < cap; i++) {
            data.add(null);
        }
    }

    public void ensureCapacity() {
        // Grows only at three quarters full or more: capacity 4 with 3 elements doubles to 8, but
        // with 2 elements it stays at 4.
        if ((double)count / capacity < 0.75)
            return;
        int newCap = capacity * 2;
        ensureCapacity(newCap);
    }

    public void ensureCapacity(int newCap) {
        if (newCap < capacity)
            throw new IllegalArgumentException("newCap:" + newCap + " < oldCap:" + capacity);
        ((ArrayList)data).ensureCapacity(newCap);
        for (int i = capacity; i < newCap; i++) {
            data.add(null);
        }

        // 回绕到头部的元素搬到新扩出的空间，保持连续
        if (start + count > capacity) {
            // Example: capacity 4, start 3, count 3 occupy slots 3, 0, 1; going to 8 moves slots 0
            // and 1 to 4 and 5. Those past the new slots wrap to the front of the new ring.
            for (int i = 0; i < count + start - capacity; i++) {
                T v = data.get(i);
                data.set(i, null);
                data.set((capacity + i) % newCap, v);
            }
        }

        // Updated last because the move loop above reads the old capacity.
        capacity = newCap;
    }

    /**
     * 从右侧入队元素
     */
    public boolean push(T v) {
        // Nulls are refused because pop, popBottom and top return null to mean there is no
        // element.
        if (null == v)
            throw new RuntimeException("BoundedQueue element cannot be null");
        if (count < capacity) {
            data.set((start + count) % capacity, v);
            count++;
            return true;
        } else {
            return false;
        }
    }

    public void elimPush(T v) {
        if (null == v)
            throw new RuntimeException("BoundedQueue element cannot be null");
        if (count >= capacity)
            pop();
        push(v);
    }

    public boolean pushTop(T v) {
        if (null == v)
            throw new RuntimeException("BoundedQueue element cannot be null");
        if (count < capacity) {
            // Steps start back one slot, wrapping from 0 to capacity - 1.
            start = (start > 0) ? start - 1 : capacity - 1;
            data.set(start, v);
            count++;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从左侧出队元素
     */
    public T pop() {
        if (count > 0) {
            T v = data.get(start);
            // Clearing the slot drops the list's reference to the removed element.
            data.set(start, null);
            count--;
            start = (start + 1) % capacity;
            return v;
        } else {
            return null;
        }
    }

    /**
     * 从右侧出队元素（弹出底部元素）
     */
    public T popBottom() {
        if (count > 0) {
            // count is decremented first, which makes (start + count) % capacity the last occupied
            // slot.
            count--;
            T v = data.get((start + count) % capacity);
            data.set((start + count) % capacity, null);
            return v;
        } else {
            return null;
        }
    }

    public void clear() {
        for (int i = 0; i < count; i++) {
            data.set((start + i) % capacity, null);
        }
        count = 0;
        // Only occupied slots need nulling, since pop and popBottom clear slots as they go; start
        // returns to 0.
        start = 0;
    }

    public T top() {
        return top(0);
    }

    /**
     * off counts down from the top; an off at or beyond size returns null.
     */
    public T top(int off) {
        if (off < count) {
            return data.get((off + start) % capacity);
        } else {
            return null;
        }
    }

    public T bottom() {
        return bottom(0);
    }

    /**
     * off counts up from the bottom: with capacity 4, start 3 and count 3, off 0 reads slot (3 + 3
     * - 1) % 4 = 1.
     */
    public T bottom(int off) {
        if (off < count) {
            return data.get((start + count - 1 - off) % capacity);
        } else {
            return null;
        }
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public boolean isFull() {
        return count == capacity;
    }

    public int size() {
        return count;
    }

    public int capacity() {
        return capacity;
    }

    private int mod(int off, int cap) {
        while (off >= cap) {
            off -= cap;
        }
        return off;
    }
}
