/*
 * A task whose run makes the image fetcher ensure its cache directory.
 */
package com.apptimize;

class CacheInitTask extends Flags {
    final ImageFetcher fetcher;

    CacheInitTask(ImageFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        fetcher.ensureCacheDir();
    }
}
