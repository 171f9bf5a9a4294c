/*
 * Writes a trace message, then passes the captured set of metadata-state flags to each
 * metadata-state listener on the manager.
 */
package com.apptimize;

import java.util.EnumSet;

class NotifyMetadataStateTask extends BaseTask {

    final ExperimentManager manager;

    /**
     * Stored and handed to every listener as given; no copy is made here, so all listeners receive
     * the same set instance.
     */
    final EnumSet metadataStateFlags;

    private static final String TRACE_MESSAGE;

    // XOR-decodes the obfuscated trace message
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 39; break;
                case 1: key = 64; break;
                case 2: key = 18; break;
                case 3: key = 2; break;
                default: key = 8; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TRACE_MESSAGE = new String(chars).intern();
    }

    NotifyMetadataStateTask(final ExperimentManager manager, final EnumSet metadataStateFlags) {
        this.manager = manager;
        this.metadataStateFlags = metadataStateFlags;
    }

    @Override
    public void run() {
        Tracer.trace(TRACE_MESSAGE);
        for (Apptimize.MetadataStateChangedListener listener : manager.metadataListeners) {
            listener.onMetadataStateChanged(this.metadataStateFlags);
            // When Flags.singleIteration is set, only the first listener receives the flags.
            if (Flags.singleIteration) {
                break;
            }
        }
    }
}
