/*
 * Keeps running sums per metric key and a set of enrolled test ids, all under the object's lock.
 * getSnapshot copies the sums once for each enrolled test, and after shutdown new sums and
 * enrollments are dropped.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Adds up the metric values the app records while tests are enrolled, and remembers what was last sent.
 */
class MetricsCollector {
    private final Environment environment;
    private final Map<String, Double> values = new HashMap<String, Double>();
    private final Set<Long> enrolled = new HashSet<Long>();
    /**
     * Stays -1 until the first new enrollment or sum, then holds the clock time of the latest
     * change.
     */
    private long lastUpdated = -1L;
    private long lastSentTime = -1L;
    private long periodStart;
    private long periodEnd;
    private boolean shutdown;

    MetricsCollector(Environment environment) {
        this.environment = environment;
    }

    /**
     * Each enrolled test gets its own copy of the same sums, so later recordSum calls leave a
     * taken snapshot unchanged; with no enrolled tests the result map is empty even when sums
     * exist.
     */
    synchronized ExperimentResults getSnapshot() {
        Map<Long, VariantResult> results = new HashMap<Long, VariantResult>();
        for (Long testId : enrolled) {
            results.put(testId, new VariantResult(testId, new HashMap<String, Object>(values)));
        }
        return new ExperimentResults(results, new ArrayList<VariantResult>(), lastUpdated, periodStart, periodEnd);
    }

    synchronized long getLastSentTime() {
        return lastSentTime;
    }

    synchronized void markEnrolled(long testId) {
        if (shutdown) return;
        // add returns false for an id already enrolled, so a duplicate leaves lastUpdated as it
        // was.
        if (enrolled.add(testId)) {
            lastUpdated = environment.getClock().now();
        }
    }

    synchronized void recordSent(ExperimentResults snapshot) {
        // Stores the snapshot's own lastUpdated, not the current time.
        lastSentTime = snapshot.getLastUpdated();
    }

    synchronized void recordSum(String key, double value) {
        if (shutdown) return;
        Double sum = values.get(key);
        // For example, recordSum("a", 2) then recordSum("a", 3.5) leaves 5.5 under "a".
        values.put(key, sum == null ? value : sum + value);
        lastUpdated = environment.getClock().now();
    }

    /**
     * Unlike the record methods, this still takes effect after shutdown.
     */
    synchronized void recordPeriod(long start, long end) {
        periodStart = start;
        periodEnd = end;
    }

    synchronized void shutdown() {
        shutdown = true;
    }
}
