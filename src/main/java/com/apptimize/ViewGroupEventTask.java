/*
 * When run, asks the wrapped lifecycle hooks to refresh their children; the handler is only kept
 * in a field.
 */
package com.apptimize;

class ViewGroupEventTask extends Flags {
    final ViewGroupEventHandler handler;
    final LifecycleHooks wrapper;

    ViewGroupEventTask(ViewGroupEventHandler handler, LifecycleHooks wrapper) {
        this.handler = handler;
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        wrapper.refreshChildren();
    }
}
