/*
 * A leaf of the metadata tree that holds a result URL. accepts returns the filter's own answer for
 * this target, and with no children, tree walks stop here.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

/**
 * Where a test's results are sent.
 */
public class Target implements TreeNode {
    private final String url;

    Target(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean accepts(EventFilter filter) {
        return filter.accept(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        return Collections.emptyList();
    }
}
