/*
 * Yields a RuntimeException for a named test: compute runs an ExceptionCaptureTask through
 * WorkerThread and returns whatever the task stored in a shared holder.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ExceptionCapture extends NamedEntity<RuntimeException> {

    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;

    ExceptionCapture(ApptimizeTest test, String testName, ApptimizeOptions options) {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException compute() {
        // The holder starts empty, so compute returns null unless the task stores an exception
        // before runAndWait returns.
        final AtomicReference<RuntimeException> thrown = new AtomicReference<RuntimeException>();
        WorkerThread.runAndWait(new ExceptionCaptureTask(this, thrown));
        return thrown.get();
    }
}
