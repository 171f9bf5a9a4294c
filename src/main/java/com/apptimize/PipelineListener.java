package com.apptimize;

/**
 * Walks on from a node into its children, through the whole pipeline.
 */
class PipelineListener extends BaseListener {
    final PipelineBuilder pipeline;

    PipelineListener(PipelineBuilder pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public void dispatch(TreeNode event) {
        for (TreeNode child : event.getChildren()) {
            child.accepts(this.pipeline);
        }
    }
}
