package com.apptimize;

import java.lang.reflect.Method;

/**
 * Hands the receiver of the call to the listener registry.
 */
class OnDestroyHandler extends MethodHandler {
    
    final LifecycleDispatcher registry;
    
    OnDestroyHandler(LifecycleDispatcher registry)
    {
        this.registry = registry;
    }
    
    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        registry.notifyDestroyed(receiver);
    }

}
