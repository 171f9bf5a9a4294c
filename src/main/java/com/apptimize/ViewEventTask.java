/*
 * When run, resumes the wrapped lifecycle hooks; the handler is kept in a field but not called
 * here.
 */
package com.apptimize;

class ViewEventTask extends Flags {
    final ViewEventHandler handler;
    final LifecycleHooks wrapper;

    ViewEventTask(ViewEventHandler handler, LifecycleHooks wrapper) {
        this.handler = handler;
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        wrapper.resume();
    }
}
