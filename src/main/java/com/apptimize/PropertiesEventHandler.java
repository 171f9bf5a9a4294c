package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Dispatches an event whose name the router builds from the
 * receiver and the merged attributes.
 */
class PropertiesEventHandler extends MethodHandler {

    final EventRouter router;
    final EventSource source;
    final Map properties;

    PropertiesEventHandler(EventRouter router, Map properties, EventSource source)
    {
        this.router = router;
        this.properties = properties;
        this.source = source;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        int mode = EventRouter.mode;

        /*
         * Make sure the receiver has a (potentially empty)
         * map of properties
         */
        if (!properties.containsKey(receiver)) {
            Map<String,Object> map = new HashMap<String,Object>();
            properties.put(receiver, map);
        }

        /*
         * Merge the router's attributes for the receiver with
         * the map given as the first argument
         */
        Map<String, Object> props = new HashMap<String, Object>();
        props.putAll((Map<String, Object>) router.attributes.get(receiver));
        props.putAll((Map<String, Object>) args[0]);
        String mangled = router.buildEventName(receiver, props);

        /*
         * Dispatch the event with the merged set of properties
         */
        router.dispatcher.dispatch(mangled, source, props);

        if (mode != 0)
            FeatureFlags.flag = !FeatureFlags.flag;
    }

}
