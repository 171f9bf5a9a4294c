package com.apptimize;

import java.util.List;

public abstract class RuleBuilder<T extends RuleBuilder<T>> extends AbstractBuilder2<T, RuleResult> {
    private List<JsonMap> rules;

    public RuleBuilder(BuilderContext context) {
        super(context);
    }

    public T setRules(List<JsonMap> rules) {
        this.rules = rules;
        return self();
    }

    @Override
    public RuleResult build() {
        return new RuleResult(this);
    }
}
