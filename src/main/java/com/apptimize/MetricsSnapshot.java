/*
 * Carries the per-test dispatches, the unmatched dispatches and the last-update time to
 * ExperimentResults. The longer constructor also passes the period's start and end.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * {@link ExperimentResults} under the name the metrics side uses.
 */
public class MetricsSnapshot extends ExperimentResults {

    public MetricsSnapshot(Map<Long, Dispatch> dispatches, List<Dispatch> unmatched, long lastUpdated) {
        super(dispatches, unmatched, lastUpdated);
    }

    public MetricsSnapshot(Map<Long, Dispatch> dispatches, List<Dispatch> unmatched, long lastUpdated,
                           long periodStart, long periodEnd) {
        super(dispatches, unmatched, lastUpdated, periodStart, periodEnd);
    }
}
