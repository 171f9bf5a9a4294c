/*
 * Delivers a test-enrollment notification: when run, it records a fixed label with Tracer and then
 * calls onEnrolledInTest on the stored listener with the stored ApptimizeTestInfo. The listener is
 * captured in a final field at construction, so this task calls the listener held when it was
 * built, whatever the manager holds later.
 */
package com.apptimize;

class EnrollmentNotifyTask extends FeatureFlags {

    final ApptimizeTestInfo testInfo;

    final Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy;

    final ExperimentManager manager;

    EnrollmentNotifyTask(
            ExperimentManager manager,
            Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListenerCopy,
            ApptimizeTestInfo testInfo
    ) {
		this.manager = manager;
		this.onTestEnrollmentChangedListenerCopy = onTestEnrollmentChangedListenerCopy;
		this.testInfo = testInfo;
	}

	@Override
	public void run() {
		// The trace is recorded before the listener call, so it is made even if the listener
		// throws.
		Tracer.record(LABEL);
		this.onTestEnrollmentChangedListenerCopy.onEnrolledInTest(testInfo);
	}

    private static final String LABEL;

    // XOR-decodes the obfuscated label
    static {
        char[] chars = "".toCharArray();
        // Keys cycle through five values by index mod 5; index 3 and index 8 both use key 10.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        LABEL = new String(chars).intern();
    }
}
