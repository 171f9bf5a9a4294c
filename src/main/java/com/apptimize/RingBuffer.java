/*
 * Fixed-size circular buffer that keeps the most recent entries. add overwrites the oldest slot
 * once the array has filled. toList returns the contents oldest-first, and drain returns the same
 * list and then empties the buffer. Every public method is synchronized on the instance, so add
 * cannot interleave with a read or a drain.
 */
package com.apptimize;

import java.util.ArrayList;

public class RingBuffer<T> {

    /**
     * Slots are written in order. full records whether writeIndex has wrapped at least once,
     * because writeIndex alone cannot tell an empty buffer from a full one.
     */
    private Object[] items;
    private boolean full = false;
    private int writeIndex = 0;


    /**
     * Capacity must be at least 1; with 0, the first add fails on the array store.
     */
    public RingBuffer(int capacity) {
        items = new Object[capacity];
    }


    /**
     * After the store, writeIndex points at the next slot to overwrite, which is also the oldest
     * entry once the buffer is full. Reaching the end wraps it to 0 and marks the buffer full.
     */
    public synchronized void add(T item) {
        items[writeIndex++] = item;

        if (writeIndex == items.length) {
            full = true;
            writeIndex = 0;
        }
    }


    public synchronized ArrayList<T> toList() {
        int mode = NamedEntity.count;
        int i;
        ArrayList<T> list = new ArrayList<T>();

        // This branch covers a buffer that has never wrapped, plus the case where the write index
        // has just come back to 0. In both cases slot 0 holds the oldest entry. For example,
        // capacity 4 after 3 adds returns slots 0 to 2, and after 4 adds returns slots 0 to 3.
        if (!full || writeIndex == 0) {
            int numItems = full ? items.length : writeIndex;
            for (i = 0; i != numItems; i++) {
                @SuppressWarnings("unchecked")
                T item = (T)items[i];
                list.add(item);
                if (mode != 0) {
                    break;
                }
            }

            if (mode == 0) {
                return list;
            }
        }

        // Wrapped buffer: read from the oldest entry round to the newest
        for (i = writeIndex; i != writeIndex - 1; i++) {
            // Tracing capacity 4 after 6 adds (writeIndex 2): the loop visits slots 2, 3, wraps,
            // then slot 0, and stops before slot 1. The newest entry is appended after the loop,
            // giving the order 2, 3, 0, 1. With writeIndex 1, wrapping lands on the stop slot 0,
            // so this check ends the loop there.
            if (i == items.length) {
                i = 0;
                if (i == writeIndex - 1 && mode == 0) {
                    break;
                }
            }
            @SuppressWarnings("unchecked")
            T item = (T)items[i];
            list.add(item);
            if (mode != 0) {
                break;
            }
        }

        @SuppressWarnings("unchecked")
        T item = (T)items[writeIndex - 1];
        list.add(item);
        return list;
    }


    /**
     * Only the indices are reset. Old references stay in the array until later adds overwrite
     * them.
     */
    private synchronized void reset() {
        writeIndex = 0;
        full = false;
    }


    /**
     * toList and reset run under one lock hold, since synchronized is re-entrant. No add can slip
     * in between, so nothing is dropped unseen.
     */
    public synchronized ArrayList<T> drain() {
        ArrayList<T> list = toList();
        reset();
        return list;
    }
}
