/*
 * First stage of a URL fetch. It holds the dispatcher, the URL and the callback, and on run it
 * posts a FetchUrlCallbackTask to the ProviderHub queue. That task later reads this task's
 * dispatcher and url to start the fetch.
 */
package com.apptimize;

class FetchUrlTask extends BaseTask {

    final CallbackDispatcher dispatcher;

    final String url;

    /**
     * Kept for later stages; run itself does not call it.
     */
    final Callback callback;

    private static final String TASK_DESCRIPTION;

    // XOR-decodes the obfuscated task description
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each char is XORed with a key chosen by index mod 5, so index 7 uses the case 2 key,
            // 121.
            switch (i % 5) {
                case 0: key = 25; break;
                case 1: key = 33; break;
                case 2: key = 121; break;
                case 3: key = 29; break;
                default: key = 113; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TASK_DESCRIPTION = new String(chars).intern();
    }

    FetchUrlTask(final CallbackDispatcher dispatcher, final String url, final Callback callback) {
        this.dispatcher = dispatcher;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        EventBus.post(ProviderHub.queueName, new FetchUrlCallbackTask(this),
                TASK_DESCRIPTION);
    }
}
