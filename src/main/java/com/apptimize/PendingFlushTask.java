/*
 * Flushes queued user attributes. Under the lock on Apptimize.pendingAttributes it drops each
 * entry that JsonMaps.isSame matches to the current attribute value, then snapshots and clears
 * what remains. Outside the lock it hands that snapshot to the experiment manager. When the state
 * store's verbose log call returns true, the snapshot is dropped. When there is no experiment
 * manager, the snapshot is merged into Apptimize.userAttributes instead.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class PendingFlushTask extends Flags {
    private static final String tag = decode("");
    final FlushScheduler owner;

    PendingFlushTask(FlushScheduler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int debug = Apptimize.u;
        HashMap changedAttributes;
        synchronized (Apptimize.pendingAttributes) {
            // Removal goes through the iterator, so the map can shrink during the walk without a
            // ConcurrentModificationException.
            for (Iterator iterator = Apptimize.pendingAttributes.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (JsonMaps.isSame(Apptimize.currentUserAttribute((String) entry.getKey()), entry.getValue())) {
                    iterator.remove();
                }
                if (debug != 0) {
                    break;
                }
            }
            // Either nothing was queued or every queued value already matched, so there is nothing
            // to send.
            if (Apptimize.pendingAttributes.isEmpty()) {
                return;
            }
            // Copying and clearing while still holding the lock means an attribute queued
            // afterwards lands in the emptied map for a later run, not in this snapshot.
            changedAttributes = new HashMap(Apptimize.pendingAttributes);
            Apptimize.pendingAttributes.clear();
        }
        // The lock is released by now, so the manager call below runs without blocking writers to
        // the pending map.
        if (Apptimize.stateStore != null && Apptimize.stateStore.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, tag)) {
            return;
        } else if (Apptimize.experimentManager != null) {
            Apptimize.experimentManager.setUserAttributes(changedAttributes);
            if (debug == 0) {
                return;
            }
        }
        Apptimize.userAttributes.putAll(changedAttributes);
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        // The key is chosen by index % 5, so index 7 takes the case-2 value 101. Applying XOR with
        // the same key a second time restores the character.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
