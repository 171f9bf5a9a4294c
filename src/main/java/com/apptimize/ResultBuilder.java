/*
 * Generic builder for result records; build hands the whole builder to ResultRecord.
 */
package com.apptimize;

public abstract class ResultBuilder<T extends ResultBuilder<T>> extends EntryBuilder<T, ResultRecord> {
    public ResultBuilder(EntryKind kind) {
        super(kind);
    }

    @Override
    public ResultRecord build() {
        return new ResultRecord(this);
    }
}
