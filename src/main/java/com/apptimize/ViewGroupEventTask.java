/*
 * A runnable that only calls detach on the LifecycleHooks it was given, on whichever thread runs
 * it.
 */
package com.apptimize;

class ViewGroupEventTask extends Flags {
    final ViewGroupEventHandler handler;
    final LifecycleHooks record;

    ViewGroupEventTask(ViewGroupEventHandler handler, LifecycleHooks record) {
        this.handler = handler;
        this.record = record;
    }

    @Override
    public void run() {
        record.detach();
    }
}
