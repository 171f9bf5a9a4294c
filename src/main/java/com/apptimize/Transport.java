package com.apptimize;

/**
 * Carries the calls SdkCore records to the stores of this and the other processes.
 */
abstract class Transport {
    abstract void start();

    abstract void queueLog(String name, String method, long checksum, Object[] args);

    abstract void log(String name, String method, long checksum, Object[] args);

    abstract void applySettings(Settings settings);

    abstract void pause();

    abstract void resume();

    abstract int getState();

    abstract void shutdown();
}
