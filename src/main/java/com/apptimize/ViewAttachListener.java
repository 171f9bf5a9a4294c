package com.apptimize;

import android.view.View;

/**
 * Runs a wrapper's rules as its view is attached to or detached from a window.
 */
class ViewAttachListener implements View.OnAttachStateChangeListener {
    final PropertyBinder binder;

    ViewAttachListener(PropertyBinder binder, View view) {
        this.binder = binder;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        binder.resume();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        binder.pause();
    }
}
