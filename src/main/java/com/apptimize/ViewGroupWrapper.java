package com.apptimize;

import android.view.ViewGroup;

/**
 * The wrapper of a view group, whose children are wrapped in turn.
 */
class ViewGroupWrapper extends PropertyBinder {
    ViewGroupWrapper(ViewGroup view, Lifecycle provider, Integer position, ViewWrapperFactory factory) {
        super(view, provider, position, factory);
    }
}
