package com.apptimize;

import java.net.URI;

/**
 * Bookkeeping of the images stored on disk.
 */
public interface DiskCache {
    boolean contains(URI uri);

    void markLoaded(URI uri);

    void touch(URI uri);
}
