package com.apptimize;

/**
 * The detail of a CHECKSUM_MISMATCH report: the mismatch and the checksums the service's process had.
 */
class ChecksumMismatchReport {
    final ChecksumMismatchTask task;
    final String checksums;

    ChecksumMismatchReport(ChecksumMismatchTask task, String checksums) {
        this.task = task;
        this.checksums = checksums;
    }
}
