/*
 * When run, saves everything the dispatcher holds by calling saveAll.
 */
package com.apptimize;

class FlushDispatcherTask extends BaseTask {

    final Dispatcher dispatcher;

    FlushDispatcherTask(final Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        this.dispatcher.saveAll();
    }
}
