package com.apptimize;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The wrapper of a view that draws its own content, such as a web view: its inner views are not tracked.
 */
class SpecialViewWrapper extends PropertyBinder {
    SpecialViewWrapper(View view, Lifecycle parent, Integer position, ViewWrapperFactory factory) {
        super(view, parent, position, factory);
    }

    @Override
    protected List<LifecycleHooks> collectChildren() {
        return new ArrayList<LifecycleHooks>();
    }
}
