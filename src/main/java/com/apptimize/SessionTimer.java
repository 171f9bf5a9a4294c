package com.apptimize;

import android.os.Handler;

/**
 * Runs one task on a handler, now or after a delay; a new request replaces a pending one.
 */
class SessionTimer {
    private final Handler handler;
    private final Runnable task;
    private boolean pending;

    SessionTimer(Handler handler, Runnable task) {
        this.handler = handler;
        this.task = new TimerRunTask(this, task);
    }

    /** Runs the task after the delay unless a run is already pending. */
    public synchronized void schedule(long delayMillis) {
        if (!pending) {
            runAfter(delayMillis);
        }
    }

    public synchronized void runAfter(long delayMillis) {
        handler.removeCallbacks(task);
        pending = true;
        handler.postDelayed(task, delayMillis);
    }

    public void runNow() {
        synchronized (this) {
            handler.removeCallbacks(task);
        }
        task.run();
    }

    synchronized void cancel() {
        handler.removeCallbacks(task);
        pending = false;
    }

    private static final class TimerRunTask extends FeatureFlags {
        final SessionTimer owner;
        final Runnable task;

        TimerRunTask(SessionTimer owner, Runnable task) {
            this.owner = owner;
            this.task = task;
        }

        @Override
        public void run() {
            synchronized (owner) {
                owner.pending = false;
            }
            task.run();
        }
    }
}
