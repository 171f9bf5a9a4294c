package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Dispatches an event named by the first argument, storing
 * the second argument under a fixed attribute key.
 */
class ExtraValueEventHandler extends MethodHandler {

    final EventRouter router;
    final String extraValueKey;
    final EventSource source;

    ExtraValueEventHandler(EventRouter router, String extraValueKey, EventSource source)
    {
        this.router = router;
        this.extraValueKey = extraValueKey;
        this.source = source;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        String name = (String) args[0];
        Map<String,Object> map = new HashMap<String,Object>();

        /*
         * Add the second argument, if any, under the extra value key
         */
        if (args[1] != null) {
            map.put(extraValueKey, args[1]);
        }
        
        /*
         * Dispatch the event with the collected properties
         */
        router.dispatcher.dispatch(name, source, map);
    }

}
