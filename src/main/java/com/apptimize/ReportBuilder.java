package com.apptimize;

class ReportBuilder extends BaseReportBuilder<ReportBuilder> {

    protected ReportBuilder(EntryKind settings) {
        super(settings);
    }

    @Override
    protected ReportBuilder self() {
        return this;
    }
}
