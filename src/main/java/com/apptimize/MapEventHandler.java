package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Dispatches an event named by the first argument with the
 * attribute map given as the second.
 */
class MapEventHandler extends MethodHandler {

    final EventRouter router;
    final EventSource source;

    MapEventHandler(EventRouter router, EventSource source)
    {
        this.router = router;
        this.source = source;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        String event = (String) args[0];
        Map<String,Object> props = (Map<String,Object>) args[1];
        
        if (props == null) {
            props = new HashMap<String, Object>();
        }
        
        /*
         * Dispatch the event with the given properties
         */
        router.dispatcher.dispatch(event, source, props);
    }

}
