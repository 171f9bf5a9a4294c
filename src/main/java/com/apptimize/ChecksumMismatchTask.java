/*
 * Stringifies the handler's current state once and uses that string twice: in a warning that also
 * carries the task's name and both checksums, and in a CHECKSUM_MISMATCH report that receives this
 * task.
 */
package com.apptimize;

/**
 * Logs a checksum mismatch and passes it on to the owner's dispatcher.
 */
class ChecksumMismatchTask extends FeatureFlags {
    final ChecksumDispatchTask task; // task
    final private static String messageFormat = "".intern();

    ChecksumMismatchTask(final ChecksumDispatchTask checksumDispatchTask) {
        this.task = checksumDispatchTask;
    }

    @Override
    public void run() {
        String checksumString = Stringifier.stringify(task.handler.currentState);
        SdkLog.warning(
            MessageHandler.logTag,
            String.format(
                messageFormat,
                task.name,
                checksumString,
                task.msgChecksum,
                task.myChecksum
            )
        );
        task.handler.errorReporter.report(EventType.CHECKSUM_MISMATCH, new ChecksumMismatchReport(this, checksumString));
    }
}
