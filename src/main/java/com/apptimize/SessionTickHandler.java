/*
 * Marks the native bridge as running, then runs it immediately when its idle-poll interval is
 * zero.
 */
package com.apptimize;

import java.lang.reflect.Method;

class SessionTickHandler extends MethodHandler {
    final NativeBridge bridge;

    SessionTickHandler(NativeBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args) {
        bridge.setIsRunningAsync(true);
        if (bridge.getIdlePollSeconds(false) == 0) {
            bridge.runNow();
        }
    }
}
