/*
 * Gives the service the messenger held by the Apptimize singleton, logging an error when it has
 * none.
 */
package com.apptimize;

import android.os.Messenger;

class ServiceMessengerProvider extends NamedEntity<Messenger> {
    final ApptimizeService service;
    /**
     * Decoded once when the class loads and reused for every error log.
     */
    private static final String logMessage = decode("");

    // Decodes an obfuscated string literal by XOR-ing each character with a repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    ServiceMessengerProvider(ApptimizeService service) {
        this.service = service;
    }

    @Override
    public Messenger compute() {
        final Messenger messenger = Apptimize.getInstance().getMessenger();
        // A null messenger is only logged and still returned, so callers must handle null.
        if (messenger == null) {
            SdkLog.error(ApptimizeService.TAG, logMessage);
        }
        return messenger;
    }
}
