/*
 * Run on the background executor by Refresher.refreshNow to send the engine's pending requests.
 */
package com.apptimize;

class SendPendingTask extends BaseTask {

    final Refresher refresher;

    SendPendingTask(final Refresher refresher) {
        this.refresher = refresher;
    }

    @Override
    public void run() {
        // engine stays null until Refresher.attach is called, and until then the task does
        // nothing.
        if (refresher.engine != null) {
            refresher.engine.sendPendingRequests();
        }
    }
}
