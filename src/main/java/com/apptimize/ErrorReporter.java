/*
 * Sends every report to LogRecorder at error level, tagged with this class's simple name; both log
 * methods just forward to report.
 */
package com.apptimize;

/**
 * Takes the SDK's diagnostic reports and keeps them with the recent log lines.
 */
class ErrorReporter {
    private static final String TAG = ErrorReporter.class.getSimpleName();

    public void report(EventType type) {
        report(type, null);
    }

    /**
     * A Throwable is passed on as the throwable with the bare type name; any other detail is added
     * after a space, e.g. ERROR with 42 gives "ERROR 42".
     */
    public void report(EventType type, Object detail) {
        LogRecorder.record(ApptimizeOptions.LogLevel.ERROR.getTag(), TAG,
                detail == null || detail instanceof Throwable ? type.name() : type.name() + ' ' + detail,
                detail instanceof Throwable ? (Throwable) detail : null);
    }

    public void log(EventType type) {
        report(type, null);
    }

    public void log(EventType type, Object detail) {
        report(type, detail);
    }
}
