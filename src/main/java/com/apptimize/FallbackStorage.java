package com.apptimize;

/**
 * The {@link Storage} of a database that exists: opens it at once and reads its key/value table.
 */
class FallbackStorage extends SqlReader implements Storage {
    FallbackStorage(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public String get(String key) {
        return database == null ? null : helper.queryValue(database, key);
    }
}
