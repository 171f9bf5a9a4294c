package com.apptimize;

import java.lang.reflect.Method;

/**
 * Passes the receiver of the call on to the listener registry.
 */
class ReleaseHandler extends MethodHandler {
    
    final LifecycleDispatcher registry;
    
    ReleaseHandler(LifecycleDispatcher registry)
    {
        this.registry = registry;
    }
    
    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        registry.notifyPaused(receiver);
    }
    
}
