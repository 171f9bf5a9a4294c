/*
 * Writes a trace message, then tells each listener in a captured list that experiments have been
 * processed.
 */
package com.apptimize;

import java.util.List;

class NotifyExperimentsProcessedTask extends BaseTask {

    /**
     * The list is captured at construction and iterated on run. A listener that throws stops the
     * remaining listeners from being called.
     */
    final List<Apptimize.OnExperimentsProcessedListener> onExperimentsProcessedListenersCopy;

    final ExperimentManager manager;

    private static final String TRACE_MESSAGE;

    // XOR-decodes the obfuscated trace message
    static {
        // Each char is XORed with one of five fixed keys, picked by index mod 5, and the result is
        // interned.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 69; break;
                case 1: key = 66; break;
                case 2: key = 57; break;
                case 3: key = 74; break;
                default: key = 13; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TRACE_MESSAGE = new String(chars).intern();
    }

    NotifyExperimentsProcessedTask(final ExperimentManager manager,
                                   final List<Apptimize.OnExperimentsProcessedListener> onExperimentsProcessedListenersCopy) {
        this.manager = manager;
        this.onExperimentsProcessedListenersCopy = onExperimentsProcessedListenersCopy;
    }

    @Override
    public void run() {
        Tracer.trace(TRACE_MESSAGE);
        for (Apptimize.OnExperimentsProcessedListener listener : this.onExperimentsProcessedListenersCopy) {
            listener.onExperimentsProcessed();
            // When Flags.singleIteration is set, only the first listener is called.
            if (Flags.singleIteration) {
                break;
            }
        }
    }
}
