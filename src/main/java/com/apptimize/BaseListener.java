package com.apptimize;

/**
 * A {@link TreeElement} that names its step {@link #dispatch}.
 */
abstract class BaseListener extends TreeElement {

    public abstract void dispatch(TreeNode event);

    @Override
    public void visit(TreeNode node) {
        dispatch(node);
    }
}
