package com.apptimize;

import java.util.List;

/**
 * An abstract tree node.
 */
public interface TreeNode {

    /**
     * Returns whether this node is accepted by the specified filter.
     */
    boolean accepts(EventFilter filter);

    /**
     * Returns the child nodes of this node.
     */
    List<TreeNode> getChildren();

}
