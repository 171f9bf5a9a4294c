package com.apptimize;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock held across processes by acquire()/release(); inside one process, lock()/unlock() are reentrant
 * and take the process-wide lock only on the outermost call.
 */
public abstract class AbstractFileLock {
    protected static String tag = AbstractFileLock.class.getSimpleName();
    private final ReentrantLock threadLock = new ReentrantLock();

    public abstract void acquire();

    public abstract void release() throws IOException;

    public void lock() throws IOException {
        threadLock.lock();
        if (threadLock.getHoldCount() > 1) {
            return;
        }
        boolean acquired = false;
        try {
            acquire();
            acquired = true;
        } finally {
            if (!acquired) {
                threadLock.unlock();
            }
        }
    }

    public void unlock() throws IOException {
        try {
            if (threadLock.getHoldCount() == 1) {
                release();
            }
        } finally {
            threadLock.unlock();
        }
    }
}
