/*
 * Base for builders of enrollment entries: subclasses fill the version, ids and records through
 * chained setters, then build() wraps them in a ListRecord.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Builds an enrollment entry: the enrolled test ids, the tests' records and the metadata version.
 */
abstract class BaseReportBuilder<T extends BaseReportBuilder<T>> extends EntryBuilder<T, ListRecord> {
    /**
     * Stays -1 until setVersion is called.
     */
    int version = -1;
    /**
     * Starts as an empty set, and records starts as an empty list, so an unset field is never
     * null. Setters store the reference they get, not a copy.
     */
    Set<Long> ids = Collections.emptySet();
    List<TestRecord> records = Collections.emptyList();

    protected BaseReportBuilder(EntryKind kind) {
        super(kind);
    }

    T setVersion(int version) {
        this.version = version;
        return self();
    }

    T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    T setRecords(List<TestRecord> records) {
        this.records = records;
        return self();
    }

    @Override
    public ListRecord build() {
        return new ListRecord(this);
    }
}
