/*
 * Routes the SDK's log calls. Each call goes to LogRecorder unless quiet, then to any registered
 * LogMonitor, and then to Android's Log unless an enabled monitor takes it. Before SdkConfig is
 * ready, only release calls pass, under a fixed tag and subject to minLevel. Message prefixes and
 * those tags come from a string table built once in the static initializer. The many public
 * methods only fix the level, release and quiet flags and forward to logMessage or logThrowable.
 */
package com.apptimize;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public class SdkLog {
    /**
     * A twelve-entry table. Indices 0 and 10 are the tags used before SdkConfig is ready; 1 to 5
     * prefix throwable logs; 6 to 9 and 11 prefix plain logs.
     */
    private static String[] strings;
    /**
     * Consulted only while SdkConfig is not ready; the static block sets it to VERBOSE.
     */
    private static ApptimizeOptions.LogLevel minLevel;
    private static AtomicReference<Apptimize.LogMonitor> monitor;
    /**
     * True only while a non-null monitor was set with enabled. When true, the monitor's copy of an
     * entry replaces the Android Log output.
     */
    private static boolean monitorEnabled;
    public static boolean loggingEnabled;
    static boolean loopGuard;
    static boolean switchEnabled;

    static {
        // Decode the string table
        String[] buf = new String[12];
        // A state machine stores one string per pass. State -1 writes index 0, states 0 to 9 write
        // indices 1 to 10, and state 10 writes index 11 and publishes the array, so all twelve
        // slots are filled in order before strings is assigned.
        int bufl = 0;
        String cur = "";
        int state = -1;
        while (true) {
            char[] chars = cur.toCharArray();
            int charsl = chars.length;
            int curi = 0;
            int remaining = charsl - 0;
            boolean gt = (charsl != 1);
            while (!gt || remaining > curi) {
                // Char i is XORed with a mask chosen by i mod 5, once per char of the current
                // string.
                switch (curi % 5) {
                    case 0: chars[curi + 0] = (char) (chars[curi + 0] ^ 100); break;
                    case 1: chars[curi + 0] = (char) (chars[curi + 0] ^ 75); break;
                    case 2: chars[curi + 0] = (char) (chars[curi + 0] ^ 93); break;
                    case 3: chars[curi + 0] = (char) (chars[curi + 0] ^ 6); break;
                    default: chars[curi + 0] = (char) (chars[curi + 0] ^ 123); break;
                }
                ++curi;
                gt = true;
            }
            cur = new java.lang.String(chars).intern();
            switch (state) {
                case 0: buf[bufl] = cur; state = 1; bufl = 2; cur = ""; continue;
                case 1: buf[bufl] = cur; state = 2; bufl = 3; cur = ""; continue;
                case 2: buf[bufl] = cur; state = 3; bufl = 4; cur = ""; continue;
                case 3: buf[bufl] = cur; state = 4; bufl = 5; cur = ""; continue;
                case 4: buf[bufl] = cur; state = 5; bufl = 6; cur = ""; continue;
                case 5: buf[bufl] = cur; state = 6; bufl = 7; cur = ""; continue;
                case 6: buf[bufl] = cur; state = 7; bufl = 8; cur = ""; continue;
                case 7: buf[bufl] = cur; state = 8; bufl = 9; cur = ""; continue;
                case 8: buf[bufl] = cur; state = 9; bufl = 10; cur = ""; continue;
                case 9: buf[bufl] = cur; state = 10; bufl = 11; cur = ""; continue;
                case 10: buf[bufl] = cur; strings = buf; break;
                default: buf[bufl] = cur; state = 0; bufl = 1; cur = ""; continue;
            }
            break;
        }

        // The defaults are set after the table is built; the monitor starts empty and disabled.
        minLevel = ApptimizeOptions.LogLevel.VERBOSE;
        monitor = new AtomicReference<Apptimize.LogMonitor>(null);
        monitorEnabled = false;
    }

    public static void setMinLevel(ApptimizeOptions.LogLevel level) {
        minLevel = level;
    }

    /**
     * enabled counts only with a non-null monitor; passing null clears the monitor and turns off
     * the replacement of Log output.
     */
    public static void setMonitor(Apptimize.LogMonitor logMonitor, boolean enabled) {
        monitor.set(logMonitor);
        monitorEnabled = enabled && (logMonitor != null);
    }

    /**
     * Copies a cause chain into plain Throwables that keep each message but only the top stack
     * frame, or no frame if the original had none. For example, an exception with 40 frames caused
     * by one with 12 becomes two Throwables with one frame each. The original exception types are
     * not kept.
     */
    private static Throwable trimStackTrace(Throwable e) {
        if (e == null) {
            return null;
        }
        Throwable trimmed = new Throwable(e.getMessage(), trimStackTrace(e.getCause()));
        if (e.getStackTrace().length ==0 ) {
            trimmed.setStackTrace(new StackTraceElement[0]);
        } else {
            trimmed.setStackTrace(new StackTraceElement[]{e.getStackTrace()[0]});
        }
        return trimmed;
    }

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }

    /**
     * Plain calls pass release=false and quiet=false, so before SdkConfig is ready they are
     * dropped entirely.
     */
    public static void debug(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, msg);
    }

    public static void debug(String tag, String msg, Throwable e) {
        logThrowable(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, msg, e);
    }

    public static void error(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, false, false, tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        logThrowable(ApptimizeOptions.LogLevel.ERROR, false, false, tag, msg, e);
    }

    public static void info(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.INFO, false, false, tag, msg);
    }

    public static void info(String tag, String msg, Throwable e) {
        logThrowable(ApptimizeOptions.LogLevel.INFO, false, false, tag, msg, e);
    }

    public static void verbose(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.VERBOSE, false, false, tag, msg);
    }

    public static void warning(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, false, false, tag, msg);
    }

    public static void warning(String tag, String msg, Throwable e) {
        logThrowable(ApptimizeOptions.LogLevel.WARNING, false, false, tag, msg, e);
    }

    /**
     * Release calls survive before SdkConfig is ready, with their tag replaced by a table entry.
     */
    public static void debugRelease(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, true, false, tag, msg);
    }

    public static void errorRelease(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, true, false, tag, msg);
    }

    public static void errorRelease(String tag, String msg, Throwable e) {
        logThrowable(ApptimizeOptions.LogLevel.ERROR, true, false, tag, msg, e);
    }

    public static void infoRelease(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.INFO, true, false, tag, msg);
    }

    public static void infoRelease(String tag, String msg, Throwable e) {
        logThrowable(ApptimizeOptions.LogLevel.INFO, true, false, tag, msg, e);
    }

    public static void verboseRelease(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.VERBOSE, true, false, tag, msg);
    }

    public static void warningRelease(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, true, false, tag, msg);
    }

    public static void warningRelease(String tag, String msg, Throwable e) {
        logThrowable(ApptimizeOptions.LogLevel.WARNING, true, false, tag, msg, e);
    }

    /**
     * Aliases that forward to the matching methods above.
     */
    public static void warnRelease(String tag, String msg) {
        warningRelease(tag, msg);
    }

    public static void severe(String tag, String msg) {
        error(tag, msg);
    }

    public static void warningWithCause(String tag, String msg, Throwable e) {
        warning(tag, msg, e);
    }

    /**
     * Quiet calls skip LogRecorder but otherwise follow the same path.
     */
    public static void debugQuiet(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, msg);
    }

    public static void debugQuiet(String tag, String msg, Throwable e) {
        logThrowable(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, msg, e);
    }

    public static void errorQuiet(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, false, true, tag, msg);
    }

    public static void errorQuiet(String tag, String msg, Throwable e) {
        logThrowable(ApptimizeOptions.LogLevel.ERROR, false, true, tag, msg, e);
    }

    public static void infoQuiet(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.INFO, false, true, tag, msg);
    }

    public static void infoQuiet(String tag, String msg, Throwable e) {
        logThrowable(ApptimizeOptions.LogLevel.INFO, false, true, tag, msg, e);
    }

    public static void warningQuiet(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, false, true, tag, msg);
    }

    public static void warningQuiet(String tag, String msg, Throwable e) {
        logThrowable(ApptimizeOptions.LogLevel.WARNING, false, true, tag, msg, e);
    }

    public static void debugReleaseQuiet(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, true, true, tag, msg);
    }

    public static void errorReleaseQuiet(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, true, true, tag, msg);
    }

    public static void errorReleaseQuiet(String tag, String msg, Throwable e) {
        logThrowable(ApptimizeOptions.LogLevel.ERROR, true, true, tag, msg, e);
    }

    public static void infoReleaseQuiet(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.INFO, true, true, tag, msg);
    }

    public static void verboseReleaseQuiet(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.VERBOSE, true, true, tag, msg);
    }

    public static void warningReleaseQuiet(String tag, String msg) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, true, true, tag, msg);
    }

    public static void warningReleaseQuiet(String tag, String msg, Throwable e) {
        logThrowable(ApptimizeOptions.LogLevel.WARNING, true, true, tag, msg, e);
    }

    /**
     * Gives every entry to a set monitor whatever monitorEnabled says; the return value only
     * decides whether the Android Log output is skipped. The reference is read once, so a
     * concurrent setMonitor cannot clear it between the check and the call.
     */
    private static boolean dispatchToMonitor(ApptimizeOptions.LogLevel level, String tag, String msg, Throwable t) {
        Apptimize.LogMonitor logMonitor = monitor.get();
        if (logMonitor == null) {
            return false;
        }
        logMonitor.log(level, tag, msg, t);
        return monitorEnabled;
    }

    private static void logMessage(ApptimizeOptions.LogLevel level, boolean release, boolean quiet, String tag, String msg) {
        // Before SdkConfig is ready, non-release messages return here, so neither the recorder nor
        // the monitor sees them.
        if (!SdkConfig.isReady) {
            if (release) {
                tag = strings[10];
            } else {
                return;
            }
        }

        if (!quiet) {
            // Recording happens before the level check, so entries that minLevel drops still reach
            // LogRecorder.
            LogRecorder.record(level.getTag(), tag, msg, null);
        }
        // Only release calls made before SdkConfig is ready meet this check; once ready, every
        // level passes. A level whose ordinal is below minLevel's is dropped.
        if (!SdkConfig.isReady && minLevel.ordinal() > level.ordinal()) {
            return;
        }
        if (dispatchToMonitor(level, tag, msg, null)) {
            return;
        }
        // Each level gets its own prefix from the table; a level with no case here prints nothing.
        switch (level) {
            case ERROR: Log.e(tag, strings[11] + msg); break;
            case INFO: Log.i(tag, strings[7] + msg); break;
            case WARNING: Log.w(tag, strings[6] + msg); break;
            case DEBUG: Log.d(tag, strings[9] + msg); break;
            case VERBOSE: Log.v(tag, strings[8] + msg); break;
        }
    }

    private static void logThrowable(ApptimizeOptions.LogLevel level, boolean release, boolean quiet, String tag, String msg, Throwable t) {
        // Uses the same gate as logMessage, with the pre-ready tag taken from index 0.
        if (!SdkConfig.isReady) {
            if (release) {
                tag = strings[0];
            } else {
                return;
            }
        }

        // The stack trace is cut down only while HookUtil reports active calls and SdkConfig is
        // not ready. The trimmed copy is what the recorder, the monitor and Log all see.
        Throwable throwable = HookUtil.hasActiveCalls() && !SdkConfig.isReady ? trimStackTrace(t) : t;
        if (!quiet) {
            LogRecorder.record(level.getTag(), tag, msg, throwable);
        }
        if (!SdkConfig.isReady && minLevel.ordinal() > level.ordinal()) {
            return;
        }
        if (dispatchToMonitor(level, tag, msg, throwable)) {
            return;
        }
        switch (level) {
            // Prefixes come from indices 1 to 5, separate from those for plain messages.
            case ERROR: Log.e(tag, strings[2] + msg, throwable); break;
            case INFO: Log.i(tag, strings[3] + msg, throwable); break;
            case WARNING: Log.w(tag, strings[1] + msg, throwable); break;
            case DEBUG: Log.d(tag, strings[4] + msg, throwable); break;
            case VERBOSE: Log.v(tag, strings[5] + msg, throwable); break;
        }
    }
}
