package com.apptimize;

import java.lang.reflect.Method;

/**
 * Passes the receiver of the call on to the listener registry.
 */
class OnPauseHandler extends MethodHandler {
    
    final LifecycleDispatcher registry;
    
    OnPauseHandler(LifecycleDispatcher registry)
    {
        this.registry = registry;
    }
    
    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        registry.notifyPaused(receiver);
    }
    
}
