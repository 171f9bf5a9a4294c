/*
 * Collects two inputs, the values and the duration, which may arrive in either order from any
 * thread. Once both have arrived, it posts a StateNotifier to the settings event queue, with a
 * state string chosen from the worker thread mode. Both setters and the readiness check
 * synchronize on the instance. The flags are never reset, so every later setter call posts another
 * notification.
 */
package com.apptimize;

class PendingSettings {
    private boolean valuesSet;
    private boolean mainThread;
    private long startTime;
    private Long endTime;
    private Boolean reportEnabled;
    private Boolean trackEnabled;
    private boolean durationSet;
    private long duration;

    private PendingSettings() {
        this.valuesSet = (false);
        this.durationSet = (false);
    }

    public synchronized void setValues(long startTime, Long endTime, boolean reportEnabled, boolean trackEnabled) {
        Tracer.trace(strings[2] + startTime + strings[0] + reportEnabled +
                strings[1] + trackEnabled);

        // Records whether the values arrived on the main thread.
        this.mainThread = AppEnvironment.isMainThread();
        this.startTime = startTime;
        this.endTime = endTime;
        this.reportEnabled = reportEnabled;
        this.trackEnabled = trackEnabled;
        this.valuesSet = true;
        this.notifyIfReady();
    }

    public synchronized void setDuration(long duration) {
        Tracer.trace(strings[7] + duration + strings[6]);

        this.duration = duration;
        this.durationSet = true;
        this.notifyIfReady();
    }

    /**
     * Runs after each setter; a call made before both flags are set does nothing.
     */
    private synchronized void notifyIfReady() {
        if (this.valuesSet && this.durationSet) {
            String state = null;
            // PRIMARY and SECONDARY each map to their own table entry, and any other mode uses a
            // third.
            if (WorkerThread.mode == Mode.PRIMARY) {
                state = strings[4];
            } else if (WorkerThread.mode == Mode.SECONDARY) {
                state = strings[3];
            } else {
                state = strings[5];
            }

            Apptimize.environment.getEventQueue().post(EventType.SETTINGS, new StateNotifier(this, state));
        }
    }

    /**
     * The marker is ignored; it only makes the private constructor reachable inside the package.
     */
    PendingSettings(EmptyMarker marker) {
        this();
    }

    private static final String[] strings;

    // Decodes the string table.
    static {
        // Each character at position i is XORed with a key chosen by i modulo 5, and the result is
        // interned at the same index.
        final String[] encoded = { "", "", "", "", "", "", "", "" };
        final String[] ss = new String[encoded.length];

        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int i = 0; i < cs.length; i++) {
                cs[i] ^= (i % 5) == 0 ? 17 :
                         (i % 5) == 1 ? 100 :
                         (i % 5) == 2 ? 3 :
                         (i % 5) == 3 ? 110 : 67;
            }
            ss[n] = new String(cs).intern();
        }
        strings =	ss;
    }
}
