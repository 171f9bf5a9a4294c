package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a code-block test for the variant the user is enrolled in, keeping what the code block throws for the caller.
 */
class ExceptionCaptureTask extends Flags {

    final ExceptionCapture capture;

    final AtomicReference<RuntimeException> thrown;

    ExceptionCaptureTask(ExceptionCapture capture, AtomicReference<RuntimeException> thrown) {
        this.capture = capture;
        this.thrown = thrown;
    }

    @Override
    public void run() {
        ApptimizeTestInfo info = null;
        ExperimentManager manager = Apptimize.experimentManager;
        if ((Apptimize.stateStore == null || !Apptimize.stateStore.isDisabled()) && manager != null) {
            info = manager.getTestInfos().get(capture.testName);
        }
        try {
            if (info == null) {
                capture.test.baseline();
            } else {
                manager.unenrollTestId(info.getTestId());
                capture.test.variation(info.getEnrolledVariantName());
            }
        } catch (RuntimeException e) {
            thrown.set(e);
        }
    }
}
