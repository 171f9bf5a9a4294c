/*
 * Second stage of a URL fetch: runs the hub's fetcher on the outer task's URL, with a response
 * handler that wraps this task.
 */
package com.apptimize;

class FetchUrlCallbackTask extends BaseTask {

    final FetchUrlTask task;

    FetchUrlCallbackTask(final FetchUrlTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.dispatcher.hub.fetcher
                .fetch(this.task.url, new FetchResponseHandler(this));
    }
}
