package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Numbers the generations of the tracked view trees; each generation holds the conditions then in force.
 */
class IdSequence {
    private int current;
    private List<Condition> conditions = new ArrayList<Condition>();

    private IdSequence() {
    }

    static IdSequence create() {
        return new IdSequence();
    }

    synchronized Integer current() {
        return current;
    }

    synchronized Integer next() {
        return ++current;
    }

    synchronized List<Condition> conditions() {
        return conditions;
    }

    /**
     * Starts a new generation with the given conditions.
     */
    synchronized Integer update(List<Condition> conditions) {
        this.conditions = new ArrayList<Condition>(conditions);
        return next();
    }
}
