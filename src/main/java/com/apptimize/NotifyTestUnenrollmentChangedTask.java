/*
 * Reports one unenrollment by handing the captured listener, variant and reason to the manager's
 * notifyUnenrolled.
 */
package com.apptimize;

class NotifyTestUnenrollmentChangedTask extends BaseTask {

    final Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy;

    final Apptimize.UnenrollmentReason reason;

    final Variant variant;

    final ExperimentManager manager;

    NotifyTestUnenrollmentChangedTask(final ExperimentManager manager,
                                      final Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy,
                                      final Variant variant, final Apptimize.UnenrollmentReason reason) {
        this.manager = manager;
        this.onTestEnrollmentChangedListenerCopy = onTestEnrollmentChangedListenerCopy;
        this.variant = variant;
        this.reason = reason;
    }

    @Override
    public void run() {
        // Synchronizes on the task itself. Two threads running this same instance therefore call
        // notifyUnenrolled one after the other, while separate instances never block each other.
        synchronized (this) {
            this.manager.notifyUnenrolled(
                    this.onTestEnrollmentChangedListenerCopy, this.variant, this.reason);
        }
    }
}
