package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * The wrapper of an adapter view: its children are items, wrapped with their adapter positions, and are
 * collected again when the adapter's data changes.
 */
class AdapterViewWrapper extends PropertyBinder {
    private final ViewWrapperFactory factory;

    AdapterViewWrapper(AdapterView view, Lifecycle parent, Integer position, ViewWrapperFactory factory) {
        super(view, parent, position, factory);
        this.factory = factory;
    }

    void refresh() {
        refreshChildren();
    }

    @Override
    protected List<LifecycleHooks> collectChildren() {
        List<LifecycleHooks> childHooks = new ArrayList<LifecycleHooks>();
        View viewObj = getViewRef().get();
        if (!(viewObj instanceof AdapterView) || factory == null) {
            return childHooks;
        }
        AdapterView<?> adapterView = (AdapterView<?>) viewObj;
        for (int i = 0; i < adapterView.getChildCount(); i++) {
            View child = adapterView.getChildAt(i);
            childHooks.add(factory.wrapChild(child, this, adapterView.getPositionForView(child)));
        }
        return childHooks;
    }
}
