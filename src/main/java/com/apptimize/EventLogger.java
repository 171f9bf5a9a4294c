/*
 * Writes SDK events to a line-numbered JSON log file in the app's files directory. start stores
 * the environment, context, experiment manager and view tracker in static fields and starts a
 * repeating one-second timer. enable and disable switch all logging on and off, and disable also
 * closes the file. Each log method builds a JSONObject from its inputs, some adding the current
 * thread's stack trace, and passes it to writeEntry unless its text is filtered out. writeEntry
 * opens the file on first use and writes the indented JSON one line at a time, each line prefixed
 * with the session index and a running line counter.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLogger {

    static final String TAG = EventLogger.class.getSimpleName();
    /**
     * Set by start; writeEntry needs context and environment to open the file, and sendStartupInfo
     * needs experimentManager and viewTracker, so start must run before either.
     */
    private static Environment environment = null;
    private static Context context = null;
    private static ExperimentManager experimentManager = null;
    private static ViewTracker viewTracker = null;

    /**
     * Checked by every log method and by writeEntry; enable sets it and disable clears it.
     */
    static boolean enabled = false;
    /**
     * Once true, sendStartupInfo no longer logs the current experiment state.
     */
    private static boolean initialSent = false;
    static long idleTicks = 0;
    private static Timer flushTimer = null;
    /**
     * Opened by writeEntry on first use and closed by disable; while null, the next entry tries to
     * reopen the file.
     */
    private static OutputStreamWriter logWriter = null;
    /**
     * Counts written lines, not entries, and is never reset here, so numbering keeps rising after
     * the file is reopened.
     */
    private static int lineSequence = 0;
    private static int sessionId = 0;

    /**
     * Each text below is read by a fixed index, so reordering entries changes which text every
     * call uses.
     */
    private static final String stringTable[] = new String[] {
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
    };

    /**
     * Does nothing unless the SDK is running; a later call replaces the stored dependencies but
     * reuses the existing timer.
     */
    public static void start(Environment environment, Context context, ExperimentManager experimentManager, ViewTracker viewTracker) {
        if (SdkConfig.isRunning) {
            EventLogger.environment = environment;
            EventLogger.context = context;
            EventLogger.experimentManager = experimentManager;
            EventLogger.viewTracker = viewTracker;
            if (flushTimer == null) {
                flushTimer = new Timer();
                // The first run is one second after scheduling, then once every second on the
                // timer's own thread.
                flushTimer.schedule(new LogFlushTask(), 1000, 1000);
            }
        }
    }

    public static void enable() {
        enabled = true;
    }

    public synchronized static void disable() {
        // This must come before enabled is cleared, because logMessageTraced returns early once
        // logging is off.
        logMessageTraced(stringTable[12]);
        enabled = false;
        if (logWriter != null) {
            try {
                logWriter.close();
            } catch (IOException ex) {
            } finally {
                // Cleared even if close fails, so a later writeEntry opens a new writer.
                logWriter = null;
            }
        }
    }

    public static void resetIdleTicks() {
        idleTicks = 0;
    }

    public static void sendStartupInfo() {
        if (!SdkConfig.isRunning || !enabled) {
            return;
        }
        Log.i(TAG, stringTable[10]);
        // When the current state is null or its JSON fails, initialSent stays false and the next
        // call tries again.
        if (!initialSent) {
            Experiment current = experimentManager.getCurrentState();
            if (current != null) {
                try {
                    logEventTraced(stringTable[11], current.toJson());
                    initialSent = true;
                } catch (JSONException ignored) {
                }
            }
        }
        ProcessState snapshot = experimentManager.getProcessState();
        if (snapshot != null) {
            logEventTraced(stringTable[9], snapshot.getDetails());
        }
        viewTracker.getMessageProcessor().update();
    }

    public static void logEvent(String eventType, Object data) {
        logEventDetailed(eventType, data, null, null);
        return;
    }

    /**
     * The data becomes one JSON field keyed by eventType, and each non-null call argument is
     * stored under its index as text. With callArgs {a, null, c} and no loop guard, the keys are
     * "0" and "2".
     */
    public static void logEventDetailed(String eventType, Object data, Object stackTrace, Object[] callArgs) {
        // Read once before the loop; while it is set, at most the first call argument is
        // considered.
        boolean guard = SdkLog.loopGuard;
        if (!SdkConfig.isRunning || !enabled) {
            return;
        }

        String message = null;
        try {
            if (data == null) {
                // A null data value is replaced by a fixed table text, so message is never null
                // below.
                message = stringTable[4];
            } else {
                message = data.toString();
            }

            // Entries whose text contains either of these two table strings are dropped and never
            // reach the log.
            if (message.contains(stringTable[3]) || message.contains(stringTable[2])) {
                return;
            }

            JSONObject params = new JSONObject()
                .put(eventType, message);
            if (stackTrace != null) {
                params.put("", stackTrace.toString());
            }
            if (callArgs != null)
                for (int i = 0; i < callArgs.length; i++) {
                    if (callArgs[i] != null)
                        params.put("" + i, callArgs[i].toString());
                    if (guard)
                        break;
                }
            writeEntry("", params);
        } catch (JSONException ex) {
            // On a JSON error an empty object is still written, so the event leaves a trace in the
            // file.
            writeEntry("", new JSONObject());
        }
        return;

    }

    public static void logEventTraced(String eventType, Object data) {
        logEventTracedDetailed(eventType, data, null, null);
    }

    public static void logEventTracedDetailed(String eventType, Object data, Object stackTrace, Object[] callArgs) {
        boolean guard = SdkLog.loopGuard;
        if (!SdkConfig.isRunning || !enabled) {
            return;
        }

        String message;
        try {
            if (data == null) {
                message = stringTable[8];
            } else {
                message = data.toString();
            }

            if (message.contains(stringTable[5]) || message.contains(stringTable[7])) {
                return;
            }

            JSONObject params = new JSONObject()
                    .put(eventType, message)
                    .put(stringTable[6], Arrays.toString(Thread.currentThread().getStackTrace()));
            if (stackTrace != null) {
                params.put("", stackTrace.toString());
            }
            if (callArgs != null) {
                for (int i = 0; i < callArgs.length; i++) {
                    if (callArgs[i] != null) {
                        params.put("" + i, callArgs[i].toString());
                    }
                    if (guard) {
                        break;
                    }
                }
            }
            writeEntry("", params);

            return;
        } catch (JSONException ex) {
            writeEntry("", new JSONObject());
            return;
        }
    }

    /**
     * Logs free text together with the caller's stack trace and takes no loop guard.
     */
    public static void logMessageTraced(String text) {
        if (!SdkConfig.isRunning || !enabled) {
            return;
        }

        try {
            JSONObject params = new JSONObject()
                    .put(stringTable[1], text)
                    .put(stringTable[0], Arrays.toString(Thread.currentThread().getStackTrace()));
            writeEntry("", params);

            return;
        } catch (JSONException ex) {
            writeEntry("", new JSONObject());
            return;
        }
    }

    public static void logItemsTraced(String operation, List<Condition> conditions) {
        boolean guard = SdkLog.loopGuard;
        if (!SdkConfig.isRunning || !enabled) {
            return;
        }

        try {
            JSONArray conditionList = new JSONArray();
            // conditions must not be null: a null list throws NullPointerException, which the
            // JSONException handler does not catch. An empty list gives an empty array.
            for (Condition c : conditions) {
                conditionList.put(c.toJson());
                // With the loop guard set, only the first condition is serialized.
                if (guard) {
                    break;
                }
            }
            JSONObject params = new JSONObject()
                    .put(stringTable[15], operation)
                    .put(stringTable[13], Arrays.toString(Thread.currentThread().getStackTrace()))
                    .put(stringTable[14], conditionList);
            writeEntry("", params);

            return;
        } catch (JSONException ex) {
            writeEntry("", new JSONObject());
            return;
        }
    }

    /**
     * Synchronized on the class, like disable, so the writer, sessionId and lineSequence change
     * under one lock across threads.
     */
    public synchronized static void writeEntry(String entryTitle, JSONObject entryBody) {

        if (!SdkConfig.isRunning || !enabled || context == null) {
            return;
        }

        String callSetting = "" + entryTitle + sessionId + "" + lineSequence + "";

        // If the file cannot be opened, logWriter stays null, nothing is written for this entry,
        // and the next entry tries again.
        if (logWriter == null) {
            try {
                SdkLog.infoQuiet(TAG, stringTable[18] + context.getFilesDir().getAbsolutePath());
                File logFile = new File(context.getFilesDir().getAbsolutePath(), stringTable[26]);
                // Opened in append mode, so earlier log content is kept.
                logWriter = new OutputStreamWriter(new FileOutputStream(logFile, true), stringTable[25]);
                System.out.println(stringTable[19] + logWriter + stringTable[21] + logFile);
                // sessionId is set before the header message so that message carries the new
                // index.
                sessionId = environment.getCurrentSession().getIndex();
                // This re-enters writeEntry on the same thread; the lock is reentrant and
                // logWriter is already set, so the nested call writes straight away.
                logMessageTraced(stringTable[24] + sessionId);
            } catch (Exception ex) {
                SdkLog.errorQuiet(TAG, stringTable[17], ex);
            }
        }
        if (logWriter != null) {
            try {
                // Indentation 4 spreads the JSON over several lines, and the split yields one log
                // line per part.
                String[] lines = entryBody.toString(4).split(stringTable[23]);
                for (int i = 0; i < lines.length; ++i) {
                    // lineSequence is incremented per line. An entry of 5 lines starting at 10
                    // uses 10 to 14 and leaves 15 for the next entry.
                    String lineToLog = "" + entryTitle + sessionId + "" + lineSequence + stringTable[22] + lines[i];
                    ++lineSequence;
                    if (logWriter != null) {
                        try {
                            logWriter.write(lineToLog + "\n");
                        }
                        catch (Exception ignored) {
                            // ignore
                        }
                    }
                }
                try {
                    logWriter.flush();
                }
                catch (Exception ignored) {}
            } catch (JSONException jse) {
                // Only a failure to serialize the body reaches here; write and flush errors are
                // ignored above.
                String msg = stringTable[16] + entryTitle + stringTable[20] + entryBody;
                SdkLog.errorQuiet(TAG, msg, jse);
            }
        }

        if (entryTitle.startsWith("")) {
            initialSent = true;
        }

        if (!entryTitle.startsWith("")) {
            resetIdleTicks();
        }
    }
}
