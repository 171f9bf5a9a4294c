/*
 * Handles an intercepted call on a ViewGroup by posting a ViewGroupEventTask for its
 * LifecycleHooks wrapper to the owner's scheduler.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ViewGroupEventHandler extends MethodHandler {

    private static final String warningFormat = "".intern();
    final ViewHookInstaller owner;

    /**
     * Private, so only code inside this class can create an instance.
     */
    private ViewGroupEventHandler(ViewHookInstaller owner) {
        this.owner = owner;
    }

    @Override
    public void invoke(Method method, Object obj, Object[] args) {
        // Receivers that are not ViewGroups are logged as a warning and skipped.
        if (!(obj instanceof android.view.ViewGroup)) {
            SdkLog.warning(ViewHookInstaller.tag, String.format(warningFormat, obj));
            return;
        }

        android.view.ViewGroup viewGroup = (android.view.ViewGroup) obj;
        final LifecycleHooks wrapper = owner.factory.getWrapper(viewGroup);
        // ViewGroups with no wrapper are ignored, and the task runs later rather than inside the
        // call.
        if (wrapper == null) {
            return;
        }

        owner.scheduler.post(new ViewGroupEventTask(this, wrapper));
    }
}
