package com.apptimize;

import java.util.List;

/**
 * A metadata node with its own targeting: the exclusion rules and the inclusion rules.
 */
interface Targeted {
    List<TargetingCondition> getExclusionRules();

    List<TargetingCondition> getInclusionRules();
}
