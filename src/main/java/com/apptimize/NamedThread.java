package com.apptimize;

/**
 * A thread with a name of its own.
 */
final class NamedThread extends Thread {
    NamedThread(Runnable runnable, String name) {
        super(runnable, name);
    }
}
