/*
 * Task that applies one value to one view through the given Bindings property when run. The view
 * and the value are fixed at construction, and run passes exactly those two to property.apply.
 */
package com.apptimize;

import android.view.View;

class PropertyApplyTask extends Flags {
    final PropertyBinder binder;
    final Bindings property;
    final Object value;
    final View view;

    PropertyApplyTask(PropertyBinder binder, Bindings property, View view, Object value) {
        super();
        this.binder = binder;
        this.property = property;
        this.view = view;
        this.value = value;
    }

    @Override
    public void run() {
        this.property.apply(this.view, this.value);
    }
}
