package com.apptimize;

import android.os.Message;

/**
 * A task to dispatch control messages to MessageHandler.
 */
class ControlMessageTask extends FeatureFlags {
    final TimerHandler handler;
    final Message msg;

    ControlMessageTask(final TimerHandler handler, final Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        boolean enabled = SdkCore.loggingEnabled;
        switch (msg.what) {
        case 1:
            handler.owner.applyMessage(msg);
            if (!enabled) {
                return;
            }
        case 2:
            MessageHandler.processInternal(handler.owner, msg);
            if (!enabled) {
                return;
            }
        case 4:
            handler.owner.refresh();
            if (!enabled) {
                return;
            }
        case 3:
            if (handler.owner.controller == null) {
                return;
            }
            if (msg.arg1 != 0) {
                handler.owner.controller.activate();
                if (!enabled) {
                    return;
                }
            }
            handler.owner.controller.deactivate();
            if (!enabled) {
                return;
            }
        case 5:
            handler.owner.disabled = true;
            Apptimize.disable();
            if (!enabled) {
                return;
            }
        default:
            TimerHandler.handleDefault(handler, msg);
            return;
        }
    }


}
