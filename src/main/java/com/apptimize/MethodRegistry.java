package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the {@link CrossProcessInvoker} that records an object's calls for the other processes and replays theirs
 * on it, and registers it with the {@link SdkCore} under the object's class name.
 */
class MethodRegistry {
    private final Object owner;
    private final Map<String, Method> methods = new HashMap<String, Method>();

    MethodRegistry(Object owner) {
        this.owner = owner;
    }

    MethodRegistry register(String name, Method method) {
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    CrossProcessInvoker build(Environment.Component component) {
        SdkCore core = component.getCore();
        String name = owner.getClass().getSimpleName();
        EventTarget target = owner instanceof EventTarget ? (EventTarget) owner : null;
        CrossProcessInvoker invoker = new CrossProcessInvoker(target, core, name, methods);
        core.registerHandler(name, invoker);
        return invoker;
    }
}
