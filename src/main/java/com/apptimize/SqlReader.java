/*
 * Runs every read and write of one store transaction in a single SQLite transaction that the
 * constructor opens, and leaves the SQL to the DatabaseHelper. If opening fails, database stays
 * null and each method falls back: writes do nothing, readState gives null, readEntries an empty
 * list and count zero. Callers call commit to mark the work successful and must call end to close
 * the transaction. Ending without a commit discards the writes.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A {@link StoreTransaction} on the database of a {@link DatabaseHelper}, inside one SQLite transaction.
 * When the database can't be opened, reads answer nothing and writes are skipped.
 */
class SqlReader implements StoreTransaction {
    final DatabaseHelper helper;
    final SQLiteDatabase database;

    SqlReader(DatabaseHelper helper) {
        this.helper = helper;
        // The database is opened here, so each instance holds it from construction until end.
        this.database = begin(helper);
    }

    // Opens the database and begins a transaction; null when it can't be opened
    static SQLiteDatabase begin(DatabaseHelper helper) {
        try {
            SQLiteDatabase database = helper.openDatabase();
            database.beginTransaction();
            return database;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void put(String key, String value) {
        if (database != null) {
            helper.insertPair(database, key, value);
        }
    }

    @Override
    public void remove(String key) {
        if (database != null) {
            helper.runStatement(database, key);
        }
    }

    @Override
    public JSONObject readState() {
        return database == null ? null : helper.loadLastConfig(database);
    }

    @Override
    public List<JSONObject> readEntries() {
        return database == null ? new ArrayList<JSONObject>() : helper.readEvents(database);
    }

    @Override
    public void add(List<Flags> entries) {
        if (database != null) {
            helper.insertEvents(database, entries);
        }
    }

    @Override
    public void remove(List<JSONObject> entries) {
        if (database != null) {
            helper.deleteEvents(database, entries);
        }
    }

    @Override
    public int count() {
        return database == null ? 0 : helper.countEvents(database);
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
