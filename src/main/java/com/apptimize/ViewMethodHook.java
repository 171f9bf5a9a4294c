package com.apptimize;

/**
 * The hook on a view method: the view's wrapper runs its rules on the main thread.
 */
class ViewMethodHook extends ViewEventHandler {
    ViewMethodHook(ViewHookInstaller owner) {
        super(owner);
    }
}
