/*
 * A runnable that only calls resume on the LifecycleHooks it was given at construction.
 */
package com.apptimize;

class ViewEventTask extends Flags {
    final ViewEventHandler handler;
    final LifecycleHooks record;

    ViewEventTask(ViewEventHandler handler, LifecycleHooks record) {
        this.handler = handler;
        this.record = record;
    }

    @Override
    public void run() {
        record.resume();
    }
}
