/*
 * Carries a handler, a name and two checksums; when run, it posts a ChecksumMismatchTask wrapping
 * this task to the EventBus under MessageHandler.TAG.
 */
package com.apptimize;

class ChecksumDispatchTask extends FeatureFlags {

    final long myChecksum;

    final long msgChecksum;

    final String name;

    final MessageHandler handler;

    ChecksumDispatchTask(
            MessageHandler handler,
            String name,
            long msgChecksum,
            long myChecksum
    ) {
		this.handler = handler;
		this.name = name;
		this.msgChecksum = msgChecksum;
		this.myChecksum = myChecksum;
	}

	@Override
	public void run() {
		EventBus.post(MessageHandler.TAG, new ChecksumMismatchTask(this));
	}
}
