/*
 * Each line goes to both writers of the installed sink, each written under a lock on that writer.
 * A CloseStreamsTask is posted through EventBus only when flushScheduled is false, so later lines
 * add no posts while it stays true. trace and record are two names for write.
 */
package com.apptimize;

import java.io.IOException;
import java.io.Writer;

/**
 * The debug trace. Lines are written while a trace sink is installed; without one they are dropped.
 */
class Tracer {
    static final String tag = Tracer.class.getSimpleName();

    static volatile Tracer sink;

    Writer primaryWriter;
    Writer secondaryWriter;
    volatile boolean flushScheduled;

    static void write(String line) {
        // The volatile sink is read once, so a sink replaced during the call cannot split one line
        // between two tracers.
        Tracer tracer = sink;
        if (tracer == null) return;
        tracer.append(tracer.primaryWriter, line);
        tracer.append(tracer.secondaryWriter, line);
        if (!tracer.flushScheduled) {
            tracer.flushScheduled = true;
            EventBus.post(tag, new CloseStreamsTask(tracer));
        }
    }

    static void trace(String line) {
        write(line);
    }

    static void record(String line) {
        write(line);
    }

    static String describe(Object value) {
        return value.getClass().getSimpleName();
    }

    private void append(Writer writer, String line) {
        if (writer == null) return;
        synchronized (writer) {
            try {
                writer.write(line);
                writer.write('\n');
            } catch (IOException e) {
                // the trace is best effort
            }
        }
    }
}
