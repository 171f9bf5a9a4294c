/*
 * Concrete report builder whose self type makes chained calls return ReportBuilder.
 */
package com.apptimize;

class ReportBuilder extends BaseReportBuilder<ReportBuilder> {

    protected ReportBuilder(EntryKind kind) {
        super(kind);
    }

    @Override
    protected ReportBuilder self() {
        return this;
    }
}
