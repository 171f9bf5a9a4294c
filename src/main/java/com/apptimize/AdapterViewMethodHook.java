package com.apptimize;

import java.lang.reflect.Method;

/**
 * The hook on the item click of an adapter view: the clicked item's wrapper is resumed on the main thread,
 * which runs its rules.
 */
class AdapterViewMethodHook extends MethodHandler {
    final ViewHookInstaller owner;

    AdapterViewMethodHook(ViewHookInstaller owner) {
        this.owner = owner;
    }

    @Override
    public void invoke(Method method, Object obj, Object[] args) {
        if (args == null || args.length == 0 || !(args[0] instanceof android.view.View)) {
            return;
        }
        LifecycleHooks wrapper = owner.factory.getWrapper((android.view.View) args[0]);
        if (wrapper != null) {
            owner.scheduler.post(new ViewEventTask(null, wrapper));
        }
    }
}
