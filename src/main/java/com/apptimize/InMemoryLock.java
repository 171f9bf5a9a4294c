package com.apptimize;

/**
 * The lock used while SdkCore serves one process: only the in-process lock of AbstractFileLock.
 */
public class InMemoryLock extends AbstractFileLock {
    @Override
    public void acquire() {
    }

    @Override
    public void release() {
    }
}
