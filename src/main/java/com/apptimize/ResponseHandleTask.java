/*
 * Processes one server response for the config manager. If a parser exists and reports done after
 * parsing, the refreshing flag is cleared and nothing else happens. Otherwise the response becomes
 * V4 metadata and one response header is read from the connection. The engine then records both
 * with the URLs hash, using a ReloadConfigTask callback that sets refreshing back to true. JSON
 * and config errors are logged and not rethrown.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a config response from the server.
 */
class ResponseHandleTask extends FeatureFlags {
    final ConfigManager manager;
    final JSONObject response;
    final HttpURLConnection httpURLConnection;
    final String urlsHash;
    final private static String[] logTags;

    ResponseHandleTask(
        ConfigManager configManager,
        JSONObject response,
        HttpURLConnection httpURLConnection,
        String urlsHash
    ) {
        this.manager = configManager;
        this.response = response;
        this.httpURLConnection = httpURLConnection;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
        try {
            // A null parser goes straight to the metadata path.
            if (manager.parser != null) {
                manager.parser.parse(response);
                if (manager.parser.isDone()) {
                    ConfigManager.setRefreshing(manager, false);
                    return;
                }
            }
            MetaDataV4 metaData = MetaDataV4.fromJsonV4(response, manager.environment);
            // The header name and the log messages come from logTags, which the static block below
            // fills.
            String headerField = httpURLConnection.getHeaderField(logTags[3]);
            
            SdkLog.debugRelease(ConfigManager.logTag, logTags[1]);
            manager.engine.recordEventWithCallback(
                metaData,
                urlsHash,
                headerField,
                new ReloadConfigTask(this)
            );
        } catch (JSONException e) {
            SdkLog.error(ConfigManager.logTag, logTags[0], e);
        } catch (ConfigException configException) {
            SdkLog.error(ConfigManager.logTag, logTags[2], configException);
        }
    }

    static {
        // In each of the four entries, every character is XORed with one of five keys chosen by
        // its index modulo five.
        String[] s = new String[4];
        String[] encoded = { "", "", "", "" };

        for (int i = 0; i < encoded.length; i++) {
            char ac[] = encoded[i].toCharArray();
            for (int l = 0; l < ac.length; l++) {
                char c1;
                switch (l % 5) {
                case 0:
                    c1 = 'g';
                    break;

                case 1:
                    c1 = 'd';
                    break;

                case 2:
                    c1 = 'E';
                    break;

                case 3:
                    c1 = 'K';
                    break;

                default:
                    c1 = ']';
                    break;
                }
                ac[l] = (char)(ac[l] ^ c1);
            }
            s[i] = (new String(ac)).intern();
        }
        logTags = s;
    }
}
