package com.apptimize;

/**
 * The pipeline stage that says whether the current node lies in a targeted part (a
 * {@link Segment}) outside any test.
 */
class FilterSink extends AbstractFilter<TreeNode, Boolean> {

    FilterSink() {
        super(TreeNode.class, false);
    }

    @Override
    protected Boolean apply(TreeNode node) {
        if (node instanceof ExperimentGroup) {
            return false;
        }
        return node instanceof Segment || get();
    }
}
