package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * Hands the receiver of the call and the activity it is attached to on to the listener registry.
 */
class ActivityCallbackHandler extends MethodHandler {

    final LifecycleDispatcher registry;

    ActivityCallbackHandler(LifecycleDispatcher registry)
    {
        this.registry = registry;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        registry.notifyActivity(receiver, (Activity) args[0]);
    }

}
