/*
 * Clears the dispatcher's LOCAL attribute set each time the hooked method runs, ignoring the
 * method, receiver and arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Clears the local attributes.
 */
class FlushHandler extends MethodHandler {

    final EventRouter router;

    FlushHandler(EventRouter router)
    {
        this.router = router;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args) {
        router.dispatcher.flush(EventType.LOCAL);
    }

}
