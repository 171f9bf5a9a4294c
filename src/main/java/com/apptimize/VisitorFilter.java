package com.apptimize;

/**
 * Walks the whole metadata tree, showing each node to an {@link EventVisitor}.
 */
class VisitorFilter extends TreeElement {
    private final EventVisitor visitor;

    VisitorFilter(EventVisitor visitor) {
        this.visitor = visitor;
    }

    @Override
    public void visit(TreeNode node) {
        if (node.accepts(visitor)) {
            for (TreeNode child : node.getChildren()) {
                child.accepts(this);
            }
        }
    }
}
