package com.apptimize;

/**
 * How {@link SamplingManager} places an install: whether it keeps the bucketing out and whether the rollout is on.
 */
class RolloutPolicy {
    private final boolean skipsBucketing;
    private final boolean enabled;

    RolloutPolicy(boolean skipsBucketing, boolean enabled) {
        this.skipsBucketing = skipsBucketing;
        this.enabled = enabled;
    }

    boolean skipsBucketing() {
        return skipsBucketing;
    }

    boolean isEnabled() {
        return enabled;
    }
}
