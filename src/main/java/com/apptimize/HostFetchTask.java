/*
 * Starts a fetch for a FetchFromHostTask: it logs a fixed label followed by the hub's path. It
 * then asks the hub's fetcher to fetch that host and path with the hub's callback id, passing a
 * ResponseListener that wraps this task so the reply can reach back to it.
 */
package com.apptimize;

class HostFetchTask extends FeatureFlags {

    final FetchFromHostTask fetchTask;

    HostFetchTask(
            FetchFromHostTask fetchTask
    ) {
		this.fetchTask = fetchTask;
	}

	@Override
	public void run() {
        SdkLog.debug(ProviderHub.TAG, LABEL + fetchTask.hub.path);

        fetchTask.hub.fetcher.fetch(
                fetchTask.hub.host,
                fetchTask.hub.path,
                fetchTask.hub.callbackId,
                new ResponseListener(this));
    }

    private static final String LABEL;

    // XOR-decodes the obfuscated label
    static {
        char[] chars = "".toCharArray();
        // The key is chosen by index mod 5; for example, index 1 uses key 34.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        LABEL = new String(chars).intern();
    }
}
