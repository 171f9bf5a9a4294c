package com.apptimize;

/**
 * One enrolled test as the event queue records it.
 */
class TestRecord {
    final long testId;
    final long revisionOf;
    final long variantId;

    TestRecord(long testId, long revisionOf, long variantId) {
        this.testId = testId;
        this.revisionOf = revisionOf;
        this.variantId = variantId;
    }
}
