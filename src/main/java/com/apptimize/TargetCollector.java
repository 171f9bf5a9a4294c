package com.apptimize;

import java.util.List;

/**
 * Collects the targets that the metadata's tests send their results to.
 */
class TargetCollector extends EventVisitor {
    final List targets;

    TargetCollector(MetaDataV4 variant, List targets) {
        this.targets = targets;
    }

    @Override
    public boolean visitTarget(Target target) {
        this.targets.add(target);
        return true;
    }
}
