/*
 * Writes log entries through a cross-process invoker, stamping each with a fixed tag and the id of
 * the session given at construction.
 */
package com.apptimize;

public class TaggedLogger {

    static final String className;
    /**
     * Computed once at class load by decode from an embedded string.
     */
    private static final String tag;

    private Session session;
    private CrossProcessInvoker logger;

    static {
        tag = decode("");
        className = TaggedLogger.class.getSimpleName();
    }

    // Reverses the XOR masking of an embedded string
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Each character is XORed with one of five masks picked by its position modulo 5, so
        // running the same pass twice restores the input.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 95;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 113;
                    break;
                default:
                    mask = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    TaggedLogger(Session session, CrossProcessInvoker logger) {
        this.session = session;
        this.logger = logger;
    }

    public void log(String format, Object ... args) {
        // The session id is read on every call; format and args are passed on as given, not
        // formatted here.
        this.logger.record(tag, this.session.getId(), format, args);
    }
}
