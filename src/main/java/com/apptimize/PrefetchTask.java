/*
 * Asks the image fetcher for each URI of the given set in turn, all within one run of the task.
 */
package com.apptimize;

import java.net.URI;
import java.util.Set;

class PrefetchTask extends Flags {
    final ImageFetcher fetcher;
    final Set<URI> uris;

    PrefetchTask(ImageFetcher fetcher, Set<URI> uris) {
        this.fetcher = fetcher;
        this.uris = uris;
    }

    @Override
    public void run() {
        for (URI uri : uris) {
            fetcher.fetch(uri);
        }
    }
}
