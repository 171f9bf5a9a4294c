package com.apptimize;

import android.util.Log;

/**
 * Keeps the most recent log lines in memory.
 */
class LogRecorder {
    private static final RingBuffer<String> lines = new RingBuffer<String>(100);

    static void record(String level, String tag, String msg, Throwable e) {
        lines.add(level + ' ' + tag + ' ' + msg + (e == null ? "" : '\n' + Log.getStackTraceString(e)));
    }
}
