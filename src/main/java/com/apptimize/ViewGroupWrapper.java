package com.apptimize;

import android.view.ViewGroup;

/**
 * The wrapper of a view group, whose children are wrapped in turn.
 */
class ViewGroupWrapper extends PropertyBinder {
    ViewGroupWrapper(ViewGroup view, Lifecycle parent, Integer position, ViewWrapperFactory factory) {
        super(view, parent, position, factory);
    }
}
