package com.apptimize;

/**
 * Ends a node's visit: the pipeline's stages give back the values they had outside it.
 */
class PipelineFilter extends BaseListener {
    final PipelineBuilder pipeline;

    PipelineFilter(PipelineBuilder pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public void dispatch(TreeNode event) {
        for (PipelineStage<?, ?> stage : this.pipeline.handlers) {
            stage.leave(event);
        }
    }
}
