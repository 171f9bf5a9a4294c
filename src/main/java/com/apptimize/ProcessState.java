/*
 * Holds the state as a snapshot: the constructor copies every map, set and list into unmodifiable
 * wrappers, so later changes to the caller's collections do not reach it. Readiness depends only
 * on whether an experiment is present. notifyChanges compares the test id sets of two states and
 * reports variants through a listener.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * What the metadata gives this user: the variants the user is in, their variables (and which
 * variant each key comes from), the values of the targeted parts outside tests, the keys of the
 * remote values and the view conditions. Without metadata it is empty and not ready.
 */
public class ProcessState {

    /**
     * EMPTY means no experiment was given, as with empty(); any non-null experiment makes the
     * state READY.
     */
    enum Status {
        EMPTY, READY;

        boolean isReady() {
            return this == READY;
        }
    }

    private final Experiment experiment;
    private final Map<String, ExperimentValue> variables;
    private final Map<String, ExperimentValue> styles;
    private final Map<String, Long> testIdsByKey;
    private final Set<Long> ids;
    private final Set<String> keys;
    private final List<Condition> conditions;

    public ProcessState(Experiment experiment, Map<String, ExperimentValue> variables,
                        Map<String, ExperimentValue> styles, Map<String, Long> testIdsByKey,
                        Set<Long> ids, Set<String> keys, List<? extends Condition> conditions) {
        this.experiment = experiment;
        // Copying before wrapping keeps the state fixed even if the caller later edits the map it
        // passed in.
        this.variables = Collections.unmodifiableMap(new HashMap<String, ExperimentValue>(variables));
        this.styles = Collections.unmodifiableMap(new HashMap<String, ExperimentValue>(styles));
        this.testIdsByKey = Collections.unmodifiableMap(new HashMap<String, Long>(testIdsByKey));
        this.ids = Collections.unmodifiableSet(new HashSet<Long>(ids));
        this.keys = Collections.unmodifiableSet(new HashSet<String>(keys));
        this.conditions = Collections.unmodifiableList(new ArrayList<Condition>(conditions));
    }

    /**
     * The null experiment makes the status EMPTY and makes getTestVariants return an empty list.
     */
    static ProcessState empty() {
        return new ProcessState(null, Collections.<String, ExperimentValue>emptyMap(),
                Collections.<String, ExperimentValue>emptyMap(), Collections.<String, Long>emptyMap(),
                Collections.<Long>emptySet(), Collections.<String>emptySet(), Collections.<Condition>emptyList());
    }

    public Experiment getExperiment() {
        return experiment;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Variable> getVariables() {
        // The raw cast exposes the stored map under another value type without copying it; the map
        // stays unmodifiable.
        return (Map) variables;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Variable> getStyles() {
        return (Map) styles;
    }

    public Map<String, Long> getTestIdsByKey() {
        return testIdsByKey;
    }

    public Set<Long> getExperimentIds() {
        return ids;
    }

    public Set<Long> getEnrolledTestIds() {
        // Returns the very same set as getExperimentIds.
        return getExperimentIds();
    }

    public Set<String> getKeys() {
        return keys;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public Status getStatus() {
        return experiment == null ? Status.EMPTY : Status.READY;
    }

    // The variants of the metadata with the given ids
    public List<Variant> getTestVariants(Set<Long> variantIds) {
        List<Variant> variants = new ArrayList<Variant>();
        // Returns a new empty list when there is no experiment or its targeting is not MetaDataV4;
        // ids with no matching variant are skipped.
        if (experiment == null || !(experiment.getTargeting() instanceof MetaDataV4)) {
            return variants;
        }
        MetaDataV4 metadata = (MetaDataV4) experiment.getTargeting();
        for (Long id : variantIds) {
            Variant variant = metadata.findVariant(id);
            if (variant != null) {
                variants.add(variant);
            }
        }
        return variants;
    }

    public JSONArray getDetails() {
        // The array's order follows the set's iteration order.
        return new JSONArray(ids);
    }

    // Tells the listener of the variants the user has entered and of those the user has left
    static void notifyChanges(ProcessState old, ProcessState updated, StateDiffListener listener) {
        // A null state counts as having no ids. For example, before {1, 2} and after {2, 3} give
        // added {3} and removed {1}, so the listener gets onRemoved for variant 1 and then onAdded
        // for variant 3.
        Set<Long> before = old == null ? Collections.<Long>emptySet() : old.getExperimentIds();
        Set<Long> after = updated == null ? Collections.<Long>emptySet() : updated.getExperimentIds();

        Set<Long> added = new HashSet<Long>(after);
        added.removeAll(before);
        Set<Long> removed = new HashSet<Long>(before);
        removed.removeAll(after);

        // Removed ids are looked up in the old state and added ids in the new one, and all
        // removals are reported before any additions.
        if (old != null) {
            for (Variant variant : old.getTestVariants(removed)) {
                listener.onRemoved(variant);
            }
        }
        if (updated != null) {
            for (Variant variant : updated.getTestVariants(added)) {
                listener.onAdded(variant);
            }
        }
    }
}
