package com.apptimize;

import android.os.Message;

class MessageDispatchTask2 extends FeatureFlags {

    final Message msg;

    final MessageHandler handler;

    MessageDispatchTask2(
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
