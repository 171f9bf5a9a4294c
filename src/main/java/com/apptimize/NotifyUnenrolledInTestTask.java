/*
 * Writes a trace message, then calls onUnenrolledInTest on the captured listener, passing the test
 * info and the unenrollment reason.
 */
package com.apptimize;

class NotifyUnenrolledInTestTask extends BaseTask {

    final Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy;

    final Apptimize.UnenrollmentReason reason;

    final ApptimizeTestInfo testInfo;

    final ExperimentManager manager;

    private static final String TRACE_MESSAGE;

    // XOR-decodes the obfuscated trace message
    static {
        // The keys repeat every five characters: indexes 0 and 5 use 5, index 3 uses 32 and index
        // 4 uses 103.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 5; break;
                case 1: key = 4; break;
                case 2: key = 5; break;
                case 3: key = 32; break;
                default: key = 103; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TRACE_MESSAGE = new String(chars).intern();
    }

    NotifyUnenrolledInTestTask(final ExperimentManager manager,
                               final Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy,
                               final ApptimizeTestInfo testInfo, final Apptimize.UnenrollmentReason reason) {
        this.manager = manager;
        this.onTestEnrollmentChangedListenerCopy = onTestEnrollmentChangedListenerCopy;
        this.testInfo = testInfo;
        this.reason = reason;
    }

    @Override
    public void run() {
        // Tracing happens before the listener call, so the trace is written even if the listener
        // throws.
        Tracer.trace(TRACE_MESSAGE);
        // Unlike NotifyTestUnenrollmentChangedTask, this calls the listener directly, with no
        // lock, and passes an ApptimizeTestInfo rather than a Variant.
        this.onTestEnrollmentChangedListenerCopy.onUnenrolledInTest(this.testInfo, this.reason);
    }
}
