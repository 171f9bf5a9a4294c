package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

/**
 * The {@link Storage} of a database that exists: opens it at once and reads its key/value table.
 */
class FallbackStorage implements Storage {
    final DatabaseHelper helper;
    final SQLiteDatabase database;

    FallbackStorage(DatabaseHelper helper) {
        this.helper = helper;
        this.database = SqlReader.begin(helper);
    }

    @Override
    public String get(String key) {
        return database == null ? null : helper.queryValue(database, key);
    }

    @Override
    public void commit() {
        if (database != null) {
            database.setTransactionSuccessful();
        }
    }

    @Override
    public void end() {
        if (database != null) {
            database.endTransaction();
        }
    }
}
