package com.apptimize;

public abstract class ResultBuilder<T extends ResultBuilder<T>> extends EntryBuilder<T, ResultRecord> {
    public ResultBuilder(EntryKind settings) {
        super(settings);
    }

    @Override
    public ResultRecord build() {
        return new ResultRecord(this);
    }
}
