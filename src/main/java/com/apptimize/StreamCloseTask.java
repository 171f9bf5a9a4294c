/*
 * Closes the writer's current stream and clears the reference, so later runs find null and do
 * nothing. If close fails, the stream field stays set. The error is logged with a message that
 * depends on whether it was an I/O or a runtime exception, then passed to the writer's
 * errorHandler. Nothing is rethrown.
 */
package com.apptimize;

import java.io.IOException;

class StreamCloseTask extends Flags {
    private static final String[] messages;
    final StreamWriter writer;

    static {
        // Decodes the XOR-obfuscated strings.
        String[] decoded = new String[2];
        String[] encoded = {"", ""};
        for (int index = 0; index < decoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int i = 0;
            // Each character is XORed with one of five keys, chosen by its index modulo 5;
            // positions 1 and 2 happen to share the same key value.
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 11;
                        break;
                    case 1:
                        key = 31;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 109;
                        break;
                    default:
                        key = 98;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
    }

    StreamCloseTask(StreamWriter streamWriter) {
        super();
        this.writer = streamWriter;
    }

    @Override
    public void run() {
        if (this.writer.stream != null) {
            try {
                this.writer.stream.close();
                // The field is cleared only after close succeeds, so a failed close leaves the
                // stream in place for another attempt.
                this.writer.stream = null;
            } catch (IOException e) {
                SdkLog.error(StreamWriter.TAG, messages[0], e);
                this.writer.errorHandler.report(e);
            } catch (RuntimeException e) {
                SdkLog.error(StreamWriter.TAG, messages[1], e);
                this.writer.errorHandler.report(e);
            }
        }
    }
}
