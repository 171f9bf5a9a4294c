package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The results recorded so far: those of the variants the user is in, by variant id, the rest
 * apart, with when they were last updated and the period they cover (-1 where unknown).
 */
public class ExperimentResults {
    private final Map<Long, VariantResult> results;
    private final List<VariantResult> unmatched;
    private final long lastUpdated;
    private final long periodStart;
    private final long periodEnd;

    public ExperimentResults(Map<Long, VariantResult> results, List<VariantResult> unmatched, long lastUpdated) {
        this(results, unmatched, lastUpdated, -1L, -1L);
    }

    public ExperimentResults(Map<Long, VariantResult> results, List<VariantResult> unmatched, long lastUpdated,
                             long periodStart, long periodEnd) {
        this.results = Collections.unmodifiableMap(new HashMap<Long, VariantResult>(results));
        this.unmatched = Collections.unmodifiableList(new ArrayList<VariantResult>(unmatched));
        this.lastUpdated = lastUpdated;
        this.periodStart = periodStart;
        this.periodEnd = periodEnd;
    }

    public Map<Long, VariantResult> getResults() {
        return results;
    }

    public List<VariantResult> getUnmatched() {
        return unmatched;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public long getPeriodStart() {
        return periodStart;
    }

    public long getPeriodEnd() {
        return periodEnd;
    }
}
