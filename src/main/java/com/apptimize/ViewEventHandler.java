/*
 * Handles an intercepted call on a View by posting a ViewEventTask for its LifecycleHooks wrapper
 * to the owner's scheduler.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ViewEventHandler extends MethodHandler {

    private static final String warningFormat = "".intern();

    final ViewHookInstaller owner;

    ViewEventHandler(ViewHookInstaller owner) {
        this.owner = owner;
    }

    @Override
    public void invoke(Method method, Object obj, Object[] args) {
        // Receivers that are not Views are logged as a warning and skipped.
        if (!(obj instanceof android.view.View)) {
            SdkLog.warning(ViewHookInstaller.tag, String.format(warningFormat, obj));
            return;
        }
        android.view.View view = (android.view.View) obj;
        LifecycleHooks existing = owner.factory.getWrapper(view);
        // Views that have no wrapper are ignored, and the task runs later on the scheduler rather
        // than inside the call.
        if (existing != null) {
            owner.scheduler.post(new ViewEventTask(this, existing));
        }
    }
}
