package com.apptimize;

/**
 * Remembers that the dashboard said it is ready.
 */
class ReadyNotifier {
    static volatile boolean ready;

    static void notifyReady() {
        ready = true;
    }
}
