package com.apptimize;

/**
 * Runs a task posted to the main thread.
 */
final class ActionRunnable implements Runnable {
    private final Flags task;

    ActionRunnable(Flags task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
