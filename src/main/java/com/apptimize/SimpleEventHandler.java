package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Dispatches an event named by the first argument without attributes.
 */
class SimpleEventHandler extends MethodHandler {

    final EventRouter router;
    final EventSource source;

    SimpleEventHandler(EventRouter router, EventSource source)
    {
        this.router = router;
        this.source = source;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        /*
         * Dispatch the event with an empty set of properties
         */
        router.dispatcher.dispatch((String)args[0], source, new HashMap<String,Object>());
    }

}
