/*
 * Routes one Android Message to the reply handler's owner according to its what code: apply,
 * internal processing, refresh, controller switching or disabling the SDK. Any other code goes to
 * the handler's default handling.
 */
package com.apptimize;

import android.os.Message;

/**
 * A task to dispatch control messages to MessageHandler.
 */
class ControlMessageTask extends FeatureFlags {
    final ServiceReplyHandler handler;
    final Message msg;

    ControlMessageTask(final ServiceReplyHandler handler, final Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        switch (msg.what) {
        case 1:
            handler.owner.applyMessage(msg);
            return;
        case 2:
            MessageHandler.processInternal(handler.owner, msg);
            return;
        case 4:
            handler.owner.refresh();
            return;
        case 3:
            // Code 3 is ignored when there is no controller; a nonzero arg1 activates the
            // controller, and zero deactivates it.
            if (handler.owner.controller == null) {
                return;
            }
            if (msg.arg1 != 0) {
                handler.owner.controller.activate();
                return;
            }
            handler.owner.controller.deactivate();
            return;
        case 5:
            // The owner is marked disabled before the global disable call is made.
            handler.owner.disabled = true;
            Apptimize.disable();
            return;
        default:
            ServiceReplyHandler.handleDefault(handler, msg);
            return;
        }
    }


}
