package com.apptimize;

import org.json.JSONObject;

/**
 * One of the SDK's databases, as {@link DatabaseHelper#getInstance} hands it out.
 */
interface Store {
    // The newest stored entry, or null
    JSONObject load();

    StorageProvider getProvider();
}
