/*
 * Writes a trace message, then tells each metadata-state listener on the manager that the app came
 * to the foreground, passing whether metadata will be refreshed.
 */
package com.apptimize;

class NotifyForegroundedTask extends BaseTask {

    final boolean willRefreshMetadata;

    final ExperimentManager manager;

    private static final String TRACE_MESSAGE;

    // XOR-decodes the obfuscated trace message
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 115; break;
                case 1: key = 114; break;
                case 2: key = 65; break;
                case 3: key = 127; break;
                default: key = 52; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TRACE_MESSAGE = new String(chars).intern();
    }

    NotifyForegroundedTask(final ExperimentManager manager, final boolean willRefreshMetadata) {
        this.manager = manager;
        this.willRefreshMetadata = willRefreshMetadata;
    }

    @Override
    public void run() {
        Tracer.trace(TRACE_MESSAGE);
        // manager.metadataListeners is read when run executes, not at construction, so listeners
        // added after the task was created are included.
        for (Apptimize.MetadataStateChangedListener listener : manager.metadataListeners) {
            listener.onApptimizeForegrounded(this.willRefreshMetadata);
            // When Flags.singleIteration is set, only the first listener is told.
            if (Flags.singleIteration) {
                break;
            }
        }
    }
}
