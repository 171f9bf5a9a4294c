package com.apptimize;

import java.lang.reflect.Method;

class ViewGroupEventHandler extends MethodHandler {

    private static final String warningFormat = "".intern();
    final ViewGroupHookManager owner;

    private ViewGroupEventHandler(ViewGroupHookManager owner) {
        this.owner = owner;
    }

    @Override
    public void invoke(Method method, Object obj, Object[] args) {
        if (!(obj instanceof android.view.ViewGroup)) {
            ApptimizeLogger.warning(ViewGroupHookManager.TAG, String.format(warningFormat, obj));
            return;
        }

        android.view.ViewGroup viewGroup = (android.view.ViewGroup) obj;
        final ViewRecord controller = owner.viewRegistry.find(viewGroup);
        if (controller == null) {
            return;
        }

        owner.dispatcher.post(new ViewGroupEventTask(this, controller));
    }
}
