/*
 * Writes a version, a list of ids under "enrolled" and one triple per test under "tests" into the
 * args object. The ListBuilder constructor gives version -1 and empty lists. The BaseReportBuilder
 * constructor copies the builder's lists, so later changes to the builder don't reach this record.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The entry a {@link ListBuilder} or a {@link BaseReportBuilder} builds.
 */
class ListRecord extends Flags {
    private static final String VERSION = "version";
    private static final String ENROLLED = "enrolled";
    private static final String TESTS = "tests";

    private final int version;
    private final List<Long> ids;
    private final List<TestRecord> records;

    ListRecord(ListBuilder<?> builder) {
        super(builder);
        this.version = -1;
        this.ids = new ArrayList<Long>();
        this.records = new ArrayList<TestRecord>();
    }

    ListRecord(BaseReportBuilder<?> builder) {
        super(builder);
        this.version = builder.version;
        this.ids = new ArrayList<Long>(builder.ids);
        this.records = new ArrayList<TestRecord>(builder.records);
    }

    @Override
    protected void populate(JSONObject args) {
        JSONArray tests = new JSONArray();
        for (TestRecord record : records) {
            // Each record becomes a three-element array [testId, revisionOf, variantId], for
            // example [12, 3, 40].
            tests.put(new JSONArray().put(record.testId).put(record.revisionOf).put(record.variantId));
        }
        args.put(VERSION, version);
        args.put(ENROLLED, new JSONArray(ids));
        args.put(TESTS, tests);
    }
}
