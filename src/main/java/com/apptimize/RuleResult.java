/*
 * Reduces the activation, exclusion and inclusion states to booleans, each true only for ON,
 * EXCLUDED or INCLUDED. Any other value, null included, reads as false, which is also what
 * defaults gives.
 */
package com.apptimize;

/**
 * What {@link RuleEvaluator} decided for a node: activated, excluded, included.
 */
class RuleResult {
    final boolean activated;
    final boolean excluded;
    final boolean included;

    RuleResult(ActivationState activation, ExclusionState exclusion, InclusionState inclusion) {
        this.activated = activation == ActivationState.ON;
        this.excluded = exclusion == ExclusionState.EXCLUDED;
        this.included = inclusion == InclusionState.INCLUDED;
    }

    static RuleResult defaults() {
        return new RuleResult(ActivationState.OFF, ExclusionState.NOT_EXCLUDED, InclusionState.NOT_INCLUDED);
    }
}
