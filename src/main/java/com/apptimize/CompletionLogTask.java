/*
 * Logs a fixed label under StateSyncManager's tag and then runs the stored completion callback on
 * the same thread. This marks the end of a step in the log before the follow-on work starts.
 */
package com.apptimize;

class CompletionLogTask extends FeatureFlags {

    final FeatureFlags completionCallback;

    final StateSyncManager manager;

    CompletionLogTask(
            StateSyncManager manager,
            FeatureFlags completionCallback
    ) {
		this.manager = manager;
		this.completionCallback = completionCallback;
	}

	@Override
    public void run() {
        SdkLog.debug(StateSyncManager.logTag, LABEL);
        completionCallback.run();
    }

    private static final String LABEL;

    // XOR-decodes the obfuscated label
    static {
        char[] chars = "".toCharArray();
        // Each character is XORed with a key chosen by its index mod 5, so the keys repeat every
        // five characters; for example, index 7 gives 7 mod 5 = 2 and uses key 93.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        LABEL = new String(chars).intern();
    }
}
