package com.apptimize;

import java.lang.reflect.Method;

class ViewEventHandler extends MethodHandler {

    private static final String warningFormat = "".intern();

    final ViewHookManager owner;

    ViewEventHandler(ViewHookManager owner) {
        this.owner = owner;
    }

    @Override
    public void invoke(Method method, Object obj, Object[] args) {
        if (!(obj instanceof android.view.View)) {
            ApptimizeLogger.warning(ViewHookManager.TAG, String.format(warningFormat, obj));
            return;
        }
        android.view.View view = (android.view.View) obj;
        ViewRecord existing = owner.viewRegistry.find(view);
        if (existing != null) {
            owner.dispatcher.post(new ViewEventTask(this, existing));
        }
    }
}
