/*
 * Keeps pairs of a test info and a flag in a set, accepting them only once start has been called.
 * update drops any pair whose test name the manager no longer lists among its test infos. Every
 * method that touches the set is synchronized on the instance.
 */
package com.apptimize;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the runs of the tests the user takes part in, as long as the tests stay enrolled.
 */
class ExperimentCoordinator {
    final ExperimentManager manager;
    private final Set<Map.Entry<ApptimizeTestInfo, Boolean>> runs = new HashSet<Map.Entry<ApptimizeTestInfo, Boolean>>();
    private boolean started;

    ExperimentCoordinator(ExperimentManager manager) {
        this.manager = manager;
    }

    synchronized void start() {
        started = true;
    }

    synchronized void submit(Set<Map.Entry<ApptimizeTestInfo, Boolean>> entries) {
        // Entries submitted before start are dropped, not queued for later.
        if (!started) return;
        runs.addAll(entries);
    }

    synchronized void update() {
        Set<String> enrolled = manager.getTestInfos().keySet();
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // from the set inside a for-each loop would raise.
        for (Iterator<Map.Entry<ApptimizeTestInfo, Boolean>> it = runs.iterator(); it.hasNext(); ) {
            if (!enrolled.contains(it.next().getKey().getTestName())) {
                it.remove();
            }
        }
    }

    static Map.Entry<ApptimizeTestInfo, Boolean> createEntry(ApptimizeTestInfo info, Boolean second) {
        // Immutable entries compare by both key and value, so the set keeps one copy of each equal
        // pair.
        return new AbstractMap.SimpleImmutableEntry<ApptimizeTestInfo, Boolean>(info, second);
    }
}
