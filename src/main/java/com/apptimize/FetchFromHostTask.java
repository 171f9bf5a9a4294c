/*
 * Hands a host fetch over to the ProviderHub queue. When run, it posts a HostFetchTask wrapping
 * this task to the EventBus under the hub's queue name, with a fixed description. The fetch itself
 * happens only when that queued task runs.
 */
package com.apptimize;

class FetchFromHostTask extends BaseTask {

    final ProviderHub hub;

    private static final String TASK_DESCRIPTION;

    // XOR-decodes the obfuscated task description
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by index mod 5, so index 6 uses the case 1 key,
            // 114.
            switch (i % 5) {
                case 0: key = 8; break;
                case 1: key = 114; break;
                case 2: key = 63; break;
                case 3: key = 122; break;
                default: key = 47; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes every use share one String instance.
        TASK_DESCRIPTION = new String(chars).intern();
    }

    FetchFromHostTask(final ProviderHub hub) {
        this.hub = hub;
    }

    @Override
    public void run() {
        EventBus.post(ProviderHub.queueName, new HostFetchTask(this), TASK_DESCRIPTION);
    }
}
