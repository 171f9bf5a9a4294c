package com.apptimize;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Turns calls of an app's analytics methods, intercepted by the hook engine, into the engine's events and attributes.
 */
class EventRouter {
    static final String logTag = EventRouter.class.getSimpleName();
    static int mode;

    final Engine dispatcher;
    // The properties that each intercepted receiver has collected
    final Map<Object, Map<String, Object>> attributes = new WeakHashMap<Object, Map<String, Object>>();

    EventRouter(ExperimentManager engine) {
        this.dispatcher = new Engine(engine);
    }

    // The handlers are hooked on the app's analytics methods, which only the hook engine can do; those methods are
    // named by hidden strings, so with the engine unavailable nothing is installed
    boolean install() {
        return HookUtil.canRun();
    }

    String buildEventName(Object receiver, Map<String, Object> properties) {
        return String.valueOf(receiver);
    }

    /**
     * The engine's calls under the names the handlers use.
     */
    static class Engine {
        private final ExperimentManager engine;

        Engine(ExperimentManager engine) {
            this.engine = engine;
        }

        void dispatch(String name, EventSource source, Map<String, Object> attributes) {
            engine.trackEvent(name, source, attributes);
        }

        void dispatch(EventType scope, String key, Object value) {
            engine.setAttribute(scope, key, value);
        }

        void dispatch(EventType scope, Map<String, Object> attributes) {
            engine.updateAttributes(scope, attributes);
        }

        Map<String, Object> get(EventType scope) {
            return engine.getAttributesOf(scope);
        }

        void flush(EventType scope) {
            engine.updateAttribute(scope);
        }
    }
}
