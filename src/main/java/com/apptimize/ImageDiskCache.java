package com.apptimize;

import java.io.File;
import java.net.URI;

/**
 * The image files that the fetcher keeps on disk: tells which are there, marks their use and stores new ones.
 */
class ImageDiskCache implements DiskCache {
    final ImageLoader loader;

    ImageDiskCache(ImageLoader loader, KnownKeySet unused) {
        this.loader = loader;
    }

    private File fileFor(URI uri) {
        ImageFetcher fetcher = loader.fetcher;
        return new File(ImageFetcher.cacheDir(fetcher.context), fetcher.fileNameFor(uri));
    }

    @Override
    public boolean contains(URI uri) {
        return fileFor(uri).exists();
    }

    @Override
    public void markLoaded(URI uri) {
        touch(uri);
    }

    @Override
    public void touch(URI uri) {
        File file = fileFor(uri);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
    }

    public void store(URI uri, byte[] data) {
        loader.fetcher.writeToDisk(uri, data);
    }

    public void flush() {
    }
}
