/*
 * Wraps one mutable int counter, starting at 0, that is read and written only through static
 * accessors taking the holder.
 */
package com.apptimize;

class CounterHolder {
    private int count;

    private CounterHolder() { count = 0; }

    CounterHolder(EmptyMarker tag) {
        this();
    }

    static int getCount(CounterHolder holder) {
        return holder.count;
    }

    /**
     * Returns the stored value so a call can be used directly as an expression.
     */
    static int setCount(CounterHolder holder, int count) {
        holder.count = count;
        return count;
    }
}
