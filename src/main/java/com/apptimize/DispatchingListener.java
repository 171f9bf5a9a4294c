/*
 * Forwards each dispatched event to the pipeline's handlers in iteration order.
 */
package com.apptimize;

import java.util.Iterator;

class DispatchingListener
extends BaseListener {
    final PipelineBuilder pipeline;

    private DispatchingListener(PipelineBuilder pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public void dispatch(TreeNode event) {
        int flag = AbstractFilter.flag;
        // The handler collection is read from the pipeline on each dispatch, not copied at
        // construction.
        for (Iterator iterator = this.pipeline.handlers.iterator(); iterator.hasNext();) {
            AbstractFilter handler = (AbstractFilter) iterator.next();
            handler.handle(event);
            if (flag != 0) break;
        }
    }

    /**
     * Delegates to the private constructor; the marker is not stored.
     */
    DispatchingListener(PipelineBuilder pipeline, Marker marker) {
        this(pipeline);
    }
}
