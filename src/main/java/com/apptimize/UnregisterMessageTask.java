/*
 * Carries one Message and, when run, passes it to the MessageHandler's handleMessage on whichever
 * thread runs the task.
 */
package com.apptimize;

import android.os.Message;

class UnregisterMessageTask extends FeatureFlags {

    final Message msg;

    final MessageHandler handler;

    UnregisterMessageTask(
            MessageHandler handler,
            Message msg
    ) {
		this.handler = handler;
		this.msg = msg;
	}

	@Override
	public void run() {
		handler.handleMessage(msg);
	}
}
