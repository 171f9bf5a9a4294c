/*
 * Gives each thread its own CounterHolder, which is created on that thread's first get.
 */
package com.apptimize;

class PerThreadState extends ThreadLocal<CounterHolder> {
    final Holder holder;

    PerThreadState(Holder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public CounterHolder initialValue() {
        // Each new holder is built with a null argument.
        return new CounterHolder(null);
    }
}
