package com.apptimize;

import android.view.View;

/**
 * Drops the value expected on a view's property, after app code has set the property itself.
 */
class ExpectationRemovalTask extends Flags {
    final PropertyBinder binder;
    final Bindings<?, ?, ?> key;
    final View view;

    ExpectationRemovalTask(PropertyBinder binder, Bindings<?, ?, ?> key, View view) {
        this.binder = binder;
        this.key = key;
        this.view = view;
    }

    @Override
    public void run() {
        binder.expectedValues.remove(key);
    }
}
