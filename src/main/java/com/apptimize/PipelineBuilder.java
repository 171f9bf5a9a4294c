/*
 * Wires an event filter and its own listener and filter into two filter pairs and collects
 * pipeline stages in order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class PipelineBuilder extends FilterPair {
    List<PipelineStage<?, ?>> handlers = new ArrayList<PipelineStage<?, ?>>();

    public PipelineBuilder(EventFilter filter) {
        // Passes nulls to the parent and sets both pairs just after, since they need this builder.
        super(null, null);
        int count = PipelineStage.instanceCount;
        this.first = new FilterPair(new DispatchingListener(this, null), filter);
        this.second = new FilterPair(new PipelineListener(this), new PipelineFilter(this));
        // With the flag on, the shared stage count read at the start goes up by one, say from 3 to
        // 4.
        if (FeatureFlags.countStages) {
            count++;
            PipelineStage.instanceCount = count;
        }
    }

    public PipelineBuilder add(PipelineStage<?, ?> stage){
        handlers.add(stage);
        return this;
    }
}
