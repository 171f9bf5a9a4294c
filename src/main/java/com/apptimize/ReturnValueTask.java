/*
 * Reads the return-value attribute for the QUERY event type from the experiment manager into a
 * shared AtomicReference that the caller supplies. Nothing is read when the state store's verbose
 * log call returns true. With no experiment manager, a release warning is logged and the reference
 * is left unchanged.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class ReturnValueTask extends Flags {
    /**
     * Shared with the caller, who reads whatever value this run sets.
     */
    final AtomicReference returnValue;
    final StringValueReader stringLoader;
    private static final String[] messages = {
        decode(""), decode("")
    };

    ReturnValueTask(StringValueReader stringLoader, AtomicReference returnValue) {
        this.stringLoader = stringLoader;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        // Proceeds when there is no state store or when its verbose log call returns false.
        if (Apptimize.stateStore == null || !Apptimize.stateStore.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, messages[0])) {
            if (Apptimize.experimentManager != null) {
                // A non-String attribute value makes this cast throw ClassCastException instead of
                // being stored.
                returnValue.set((String) Apptimize.experimentManager.getAttributesOf(EventType.QUERY).get(ResultKeys.RETURN_VALUE));
                if (Apptimize.u == 0) {
                    return;
                }
            }
            SdkLog.warningRelease(Apptimize.TAG, messages[1]);
        }
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        // The key is chosen by index % 5, so index 9 uses the default 41. XOR with the same key
        // reverses the step.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
