/*
 * Walks the URL list, casting each entry to String, logging it, marking a fetch as begun on the
 * config manager, and issuing a request whose callback is bound to this task.
 */
package com.apptimize;

import java.util.List;

class UrlFetchTask extends FeatureFlags {
    final ConfigManager configManager; // configManager
    final List urls; // urls
    final ApiClient apiClient; // apiClient
    final String urlsHash; // urlsHash
    final private static String logPrefix = "".intern();

    /**
     * This task has the api client request each of the given urls.
     */
    UrlFetchTask(final ConfigManager configManager, final List urls, final ApiClient apiClient, final String urlsHash) {
        this.configManager = configManager;
        this.urls = urls;
        this.apiClient = apiClient;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
        int flag = StylesEvent.flag;
        for (Object entry: urls) {
            String url = (String)entry;
            SdkLog.debugRelease(ConfigManager.logTag, logPrefix + url);
            configManager.beginFetch();
            apiClient.request(url, "", new UrlFetchCallback(this));
            // StylesEvent.flag is read once before the loop; when it is nonzero, only the first
            // URL is requested.
            if (flag != 0) {
                break;
            }
        }
    }
}
