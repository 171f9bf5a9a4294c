package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A leaf of the metadata tree that sets a value: a dynamic variable or a view attribute.
 */
public abstract class StylesEvent implements TreeNode, ExperimentValue {
    static int flag;
    static int mode;

    // Quotes a key for the log
    static String escape(String key) {
        return JSONObject.quote(key);
    }

    // Adds the view conditions this event brings
    void collectInto(List conditions) {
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
