/*
 * Builder base that stores a rule list and builds a ResultRecord from itself; setRules keeps the
 * given list reference and returns self() for chaining.
 */
package com.apptimize;

import java.util.List;

public abstract class RuleBuilder<T extends RuleBuilder<T>> extends EntryBuilder<T, ResultRecord> {
    private List<JsonMap> rules;

    public RuleBuilder(EntryKind context) {
        super(context);
    }

    public T setRules(List<JsonMap> rules) {
        this.rules = rules;
        return self();
    }

    @Override
    public ResultRecord build() {
        return new ResultRecord(this);
    }
}
