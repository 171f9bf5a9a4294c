/*
 * Reports one enrollment by passing the captured listener and variant to the manager's
 * notifyEnrolledListener.
 */
package com.apptimize;

class NotifyTestEnrolledTask extends BaseTask {

    final Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy;

    final Variant variant;

    final ExperimentManager manager;

    NotifyTestEnrolledTask(final ExperimentManager manager,
                           final Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy, final Variant variant) {
        this.manager = manager;
        this.onTestEnrollmentChangedListenerCopy = onTestEnrollmentChangedListenerCopy;
        this.variant = variant;
    }

    @Override
    public void run() {
        // The lock is this task object, so it serializes only runs of this same instance. Other
        // tasks are not blocked.
        synchronized (this) {
            this.manager.notifyEnrolledListener(this.onTestEnrollmentChangedListenerCopy,
                    this.variant);
        }
    }
}
