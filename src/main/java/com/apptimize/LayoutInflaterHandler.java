package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Hands the receiver of the call and the view it created to the listener registry.
 */
class LayoutInflaterHandler extends MethodHandler {

    final LifecycleDispatcher registry;

    LayoutInflaterHandler(LifecycleDispatcher registry)
    {
        this.registry = registry;
    }

    @Override
    public void dispatch(Method method, Object receiver, Object[] args, Object context)
    {
        registry.notifyViewCreated(receiver, (View) context);
    }

}
