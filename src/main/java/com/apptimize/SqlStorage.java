package com.apptimize;

/**
 * The {@link Storage} of a database that is still being created by {@link OpenTask}: nothing is stored in it yet.
 */
class SqlStorage implements Storage {
    final DatabaseHelper helper;

    SqlStorage(DatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public String get(String key) {
        return null;
    }

    @Override
    public void commit() {
    }

    @Override
    public void end() {
    }
}
