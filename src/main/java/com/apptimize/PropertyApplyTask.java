package com.apptimize;

import android.view.View;

class PropertyApplyTask extends Flags {
    final PropertyBinder this$0;
    final Bindings runnableProperty;
    final Object value;
    final View view;

    PropertyApplyTask(PropertyBinder propertyBinder, Bindings property, View view, Object obj) {
        super();
        this.this$0 = propertyBinder;
        this.runnableProperty = property;
        this.view = view;
        this.value = obj;
    }

    @Override
    public void run() {
        this.runnableProperty.apply(this.view, this.value);
    }
}
