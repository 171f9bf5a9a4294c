/*
 * Dispatches the key named by the first argument into the LOCAL set with a null value; the method,
 * receiver and other arguments are ignored.
 */
package com.apptimize;

import java.lang.reflect.Method;

class RemoveValueHandler extends MethodHandler {
    final EventRouter router;
    
    RemoveValueHandler(EventRouter router)
    {
        this.router = router;
    }
    @Override
    public void invoke(Method method, Object receiver, Object[] args) {
        String key = (String) args[0];
        router.dispatcher.dispatch(EventType.LOCAL, key, null);
    }
}
