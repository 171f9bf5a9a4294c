package com.apptimize;

import java.lang.reflect.Method;

/**
 * Passes the receiver of the call on to the listener registry.
 */
class OnStartHandler extends MethodHandler {

    final LifecycleDispatcher registry;

    OnStartHandler(LifecycleDispatcher registry)
    {
        this.registry = registry;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        registry.notifyStarted(receiver);
    }

}
