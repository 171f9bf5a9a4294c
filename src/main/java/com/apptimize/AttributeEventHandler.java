package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Dispatches a fixed event, putting each argument under
 * the attribute key at the same position.
 */
class AttributeEventHandler extends MethodHandler {

    final EventRouter router;
    final String[] attrKeys;
    final String standardEventName;
    final EventSource source;

    AttributeEventHandler(EventRouter router, String[] attrKeys, String standardEventName, EventSource source)
    {
        this.router = router;
        this.attrKeys = attrKeys;
        this.standardEventName = standardEventName;
        this.source = source;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        int mode = EventRouter.mode;
        Map<String,Object> map = new HashMap<String,Object>();

        /*
         * Add a map that was passed to the method after the
         * keyed arguments
         */
        if (args.length > attrKeys.length && args[attrKeys.length] != null) {
            map.putAll((Map<String, Object>) args[attrKeys.length]);
        }

        /*
         * Add any key-value pairs provided by the method signature
         */
        for (int i = 0; i < attrKeys.length; i++) {
            if (args[i] != null && attrKeys[i] != null) {
                map.put(attrKeys[i], args[i]);
            }
            if (mode != 0)
                break;
        }

        /*
         * Dispatch the event with the merged set of properties
         */
        router.dispatcher.dispatch(standardEventName, source, map);
    }

}
