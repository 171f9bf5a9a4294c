/*
 * Writes a debug line, then builds a list holding the manager's test record for each enrolled id.
 * It passes the ids and the records to the manager's event queue.
 */
package com.apptimize;

import java.util.LinkedList;
import java.util.List;

class LoadEntriesTask extends BaseTask {

    final String debugMessage;

    final ExperimentManager manager;

    private static final String LOG_PREFIX;

    // XOR-decodes the obfuscated log prefix
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 127; break;
                case 1: key = 81; break;
                case 2: key = 18; break;
                case 3: key = 102; break;
                default: key = 116; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        LOG_PREFIX = new String(chars).intern();
    }

    LoadEntriesTask(final ExperimentManager manager, final String debugMessage) {
        this.manager = manager;
        this.debugMessage = debugMessage;
    }

    @Override
    public void run() {
        // The logged text is LOG_PREFIX followed by the caller's debugMessage.
        SdkLog.debug(ExperimentManager.TAG, LOG_PREFIX + this.debugMessage);

        List records = new LinkedList();
        // Records are added in the order getEnrolledIds yields the ids. When Flags.singleIteration
        // is set, only the first id's record is collected.
        for (long testId : this.manager.getEnrolledIds()) {
            records.add(this.manager.getTestRecord(testId));
            if (Flags.singleIteration) {
                break;
            }
        }

        // The ids are fetched again here rather than reused from the loop. With singleIteration
        // set, the list holds one record while all the ids are passed.
        this.manager.eventQueue.updateEnrolled(this.manager.getEnrolledIds(), records);
    }
}
