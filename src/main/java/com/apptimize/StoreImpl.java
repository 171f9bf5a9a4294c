/*
 * Keeps the data of one store type in a DatabaseHelper built here, which also serves as the
 * StorageProvider.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * The {@link Store} of one {@link StoreType}, kept in a {@link DatabaseHelper}.
 */
class StoreImpl implements Store {
    private final DatabaseHelper helper;

    StoreImpl(Context context, StoreType type, ThreadPoolExecutor executor) {
        this.helper = new DatabaseHelper(context, type, executor);
    }

    @Override
    public JSONObject load() {
        StoreTransaction reader = helper.createTransaction();
        try {
            // This transaction only reads the saved state, so it is ended without a commit.
            return reader.readState();
        } finally {
            reader.end();
        }
    }

    @Override
    public StorageProvider getProvider() {
        return helper;
    }
}
