/*
 * Delivers a test run to the app's OnTestRunListener as a task. The constructor captures the
 * listener, the test's info and whether this is the first run. run() calls the listener with
 * exactly those.
 */
package com.apptimize;

class NotifyTestRunTask extends BaseTask {

    final Apptimize.OnTestRunListener onTestRunListenerCopy;

    final ApptimizeTestInfo testInfo;

    final boolean firstRun;

    final ExperimentManager manager;

    NotifyTestRunTask(final ExperimentManager manager,
                      final Apptimize.OnTestRunListener onTestRunListenerCopy, final ApptimizeTestInfo testInfo,
                      final boolean firstRun) {
        this.manager = manager;
        this.onTestRunListenerCopy = onTestRunListenerCopy;
        this.testInfo = testInfo;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        this.onTestRunListenerCopy.onTestRun(this.testInfo, this.firstRun);
    }
}
