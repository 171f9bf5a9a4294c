/*
 * Executor task that hands one URI and request id to ImageFetcher.deliver, off the caller's
 * thread.
 */
package com.apptimize;

import java.net.URI;

class LoadTask extends Flags {
    final ImageFetcher fetcher;
    final URI uri;
    final int requestId;

    LoadTask(ImageFetcher fetcher, URI uri, int requestId) {
        this.fetcher = fetcher;
        this.uri = uri;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        fetcher.deliver(uri, requestId);
    }
}
