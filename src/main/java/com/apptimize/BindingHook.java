package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * The hook on a bound setter: when app code sets the property, the view's wrapper drops the value it expected.
 */
class BindingHook extends MethodHandler {
    final ViewWrapperFactory factory;
    final Bindings<?, ?, ?> binding;
    final Method method;

    BindingHook(ViewWrapperFactory factory, Bindings<?, ?, ?> binding, Method method) {
        this.factory = factory;
        this.binding = binding;
        this.method = method;
    }

    @Override
    public void invoke(Method called, Object receiver, Object[] args) {
        if (!(receiver instanceof View)) {
            return;
        }
        LifecycleHooks wrapper = factory.getWrapper((View) receiver);
        if (wrapper != null) {
            wrapper.register(binding, method);
        }
    }
}
