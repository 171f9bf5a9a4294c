/*
 * Backs a store with an Android SQLite database whose file name depends on the StoreType and whose
 * schema version is 6. Every statement, table name and log message comes from a static string
 * table that the static initializer fills before any method can run. Callers get a writable handle
 * through openDatabase, which runs the create statements once and marks the helper ready. They
 * then pass that handle to the event, config and key/value helpers, which log most errors instead
 * of throwing. scheduleOpen can instead push opening onto the supplied executor, and createStorage
 * picks SqlStorage or FallbackStorage from the ready and scheduled flags and whether the file
 * exists.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper implements StorageProvider {
    static final String LOG_TAG;
    private final ThreadPoolExecutor executor;
    private Context context;
    private final String databaseName;
    private static final String[] strings;
    /**
     * Set once by scheduleOpen through compareAndSet so that only one OpenTask is submitted;
     * nothing in this class resets it.
     */
    private AtomicBoolean scheduled = new AtomicBoolean(false);
    /**
     * Becomes true after openDatabase has run onCreate on the writable handle; once true,
     * openDatabase skips onCreate and databaseExists answers true without checking the file
     * system.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * Holds one Store per StoreType and is filled lazily by getInstance; it is a plain HashMap, so
     * it is only touched through the synchronized getInstance.
     */
    private static Map<StoreType, Store> instances;

    /**
     * Returns the cached Store for the type and builds a StoreImpl only on the first request, so
     * later calls with the same type get that same object and their context and executor are
     * ignored.
     */
    public static synchronized Store getInstance(final Context context, final StoreType storeType, final ThreadPoolExecutor threadPoolExecutor) {
        if (!DatabaseHelper.instances.containsKey(storeType))
            DatabaseHelper.instances.put(storeType, new StoreImpl(context, storeType, threadPoolExecutor));
        return DatabaseHelper.instances.get(storeType);
    }

    public DatabaseHelper(final Context context, final StoreType storeType, final ThreadPoolExecutor threadPoolExecutor) {
        // Version 6 is handed to SQLiteOpenHelper, which calls onUpgrade when it opens an existing
        // file with a lower version.
        super(context, getDatabaseName(storeType), null, 6);
        this.databaseName = getDatabaseName(storeType);
        this.context = context;
        this.executor = threadPoolExecutor;
    }

    private static String getDatabaseName(final StoreType storeType) {
        // ALTERNATE maps to the third table entry and every other type to the second, so the two
        // kinds of store use separate files.
        return (storeType != StoreType.ALTERNATE) ? DatabaseHelper.strings[1] : DatabaseHelper.strings[2];
    }

    @Override
    public void recreate() {
        // Runs two statements from the table and then onCreate on the same writable handle, so the
        // schema is rebuilt in place; the warning names the affected database.
        final SQLiteDatabase writableDatabase = this.getWritableDatabase();
        SdkLog.warning(DatabaseHelper.LOG_TAG, DatabaseHelper.strings[38] + this.databaseName);
        writableDatabase.execSQL(DatabaseHelper.strings[40]);
        writableDatabase.execSQL(DatabaseHelper.strings[39]);
        this.onCreate(writableDatabase);
    }

    /**
     * openDatabase and recreate also call this on an already open database, so on a fresh file
     * these two statements can run twice and have to accept tables that already exist.
     */
    public void onCreate(final SQLiteDatabase database) {
        database.execSQL(DatabaseHelper.strings[16]);
        database.execSQL(DatabaseHelper.strings[17]);
    }

    /**
     * Five statements run on every upgrade whatever the versions, and a sixth runs only when the
     * old version is below 5, for example on 4 to 6 but not on 5 to 6; onCreate then rebuilds the
     * schema.
     */
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        database.execSQL(DatabaseHelper.strings[28]);
        database.execSQL(DatabaseHelper.strings[25]);
        database.execSQL(DatabaseHelper.strings[29]);
        database.execSQL(DatabaseHelper.strings[24]);
        database.execSQL(DatabaseHelper.strings[26]);
        if (oldVersion < 5)
            database.execSQL(DatabaseHelper.strings[27]);
        this.onCreate(database);
    }

    /**
     * Writes one row with the Flags id and its JSON text; a failed insert (return -1) is only
     * logged, while a JSONException from toJson propagates to insertEvents.
     */
    private void insertEvent(final SQLiteDatabase database, final Flags flags) throws JSONException {
        if (flags == null) {
            throw new NullPointerException();
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.strings[9], Long.valueOf(flags.id));
        contentValues.put(DatabaseHelper.strings[11], flags.toJson().toString());
        if (database.insert(DatabaseHelper.strings[12], null, contentValues) == -1L) {
            SdkLog.severe(DatabaseHelper.LOG_TAG, DatabaseHelper.strings[10]);
        }
    }

    /**
     * A null or empty list only logs a warning. Each element is inserted on its own, so a JSON
     * failure skips just that element, and the loop stops early once breakFlag is nonzero, leaving
     * later elements unwritten. No transaction is opened here.
     */
    void insertEvents(final SQLiteDatabase database, final List<Flags> list) {
        if (list == null) {
            SdkLog.warning(DatabaseHelper.LOG_TAG, DatabaseHelper.strings[14]);
            return;
        }
        if (list.isEmpty()) {
            SdkLog.warning(DatabaseHelper.LOG_TAG, DatabaseHelper.strings[15]);
            return;
        }
        for (final Flags flags : list) {
            try {
                this.insertEvent(database, flags);
            }
            catch (JSONException ex) {
                SdkLog.errorRelease(DatabaseHelper.LOG_TAG, DatabaseHelper.strings[13], ex);
            }
            if (Apptimize.breakFlag != 0) {
                break;
            }
        }
    }

    /**
     * Parses the first column of each row as JSON and skips rows that fail to parse. Any other
     * failure is logged and the rows read so far are returned, so the result is a list even on
     * error, and the cursor is closed in every case.
     */
    final List<JSONObject> readEvents(final SQLiteDatabase database) {
        final ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(DatabaseHelper.strings[21], new String[0]);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    list.add(new JSONObject(cursor.getString(0)));
                }
                catch (JSONException ex) {
                    SdkLog.errorRelease(DatabaseHelper.LOG_TAG, DatabaseHelper.strings[22], ex);
                }
                cursor.moveToNext();
                // The check comes after advancing, so the row just added stays in the result when
                // the loop stops early.
                if (Apptimize.breakFlag != 0) {
                    break;
                }
            }
        }
        catch (Exception ex) {
            SdkLog.errorRelease(DatabaseHelper.LOG_TAG, DatabaseHelper.strings[20], ex);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Takes the first column of the first row as the count; an empty result or any exception gives
     * 0.
     */
    int countEvents(final SQLiteDatabase database) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(DatabaseHelper.strings[30], new String[0]);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
            }
        }
        catch (Exception ex) {
            SdkLog.errorRelease(DatabaseHelper.LOG_TAG, DatabaseHelper.strings[31], ex);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Reads column 0 as an id and column 1 as JSON from the first row. A mismatch with Flags.idOf
     * is only logged and the object is still returned. No rows or any error give null.
     */
    final JSONObject loadLastConfig(final SQLiteDatabase database) {
        Cursor cursor = null;
        JSONObject unwrappedBlob = null;
        try {
            cursor = database.rawQuery(DatabaseHelper.strings[5], new String[0]);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                final JSONObject obj = new JSONObject(cursor.getString(1));
                if (Flags.idOf(obj) != cursor.getLong(0)) {
                    SdkLog.severe(DatabaseHelper.LOG_TAG, DatabaseHelper.strings[4]);
                }
                unwrappedBlob = obj;
            }
        }
        catch (JSONException ex) {
            SdkLog.errorRelease(DatabaseHelper.LOG_TAG, DatabaseHelper.strings[6], ex);
        }
        catch (Exception ex) {
            SdkLog.errorRelease(DatabaseHelper.LOG_TAG, DatabaseHelper.strings[3], ex);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return unwrappedBlob;
    }

    /**
     * Both arguments must be non-null; a failed insert is only logged.
     */
    void insertPair(final SQLiteDatabase database, final String key, final String value) {
        if (key == null) {
            throw new NullPointerException();
        }
        if (value == null) {
            throw new NullPointerException();
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put("", key);
        contentValues.put("", value);
        if (database.insert(DatabaseHelper.strings[7], null, contentValues) == -1L) {
            SdkLog.severe(DatabaseHelper.LOG_TAG, DatabaseHelper.strings[8]);
        }
    }

    /**
     * Binds key as the single argument of the statement, after rejecting null.
     */
    void runStatement(final SQLiteDatabase database, final String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        database.execSQL(DatabaseHelper.strings[23], new Object[] { key });
    }

    /**
     * Joins the ids of the list with a separator string and deletes the matching rows in one call.
     * Elements whose id cannot be read are left out, and the loop stops once breakFlag is nonzero.
     * The ids are concatenated into the where clause rather than bound. When the deleted count
     * differs from list.size(), which happens with skipped or already removed ids, it is logged at
     * info level.
     */
    void deleteEvents(final SQLiteDatabase database, final List<JSONObject> list) {
        final StringBuilder sb = new StringBuilder();
        int index = 0;
        do {
            if (index == list.size()) {
                break;
            }
            try {
                final long id = Flags.idOf(list.get(index));
                // The separator goes before each appended id except at index 0.
                if (index != 0) {
                    sb.append(DatabaseHelper.strings[32]);
                }
                sb.append(id);
            }
            catch (JSONException ex) {
                SdkLog.errorRelease(DatabaseHelper.LOG_TAG, DatabaseHelper.strings[35], ex);
            }
            ++index;
        } while (Apptimize.breakFlag == 0);
        final int delete = database.delete(DatabaseHelper.strings[36], DatabaseHelper.strings[37] + sb.toString() + "", new String[0]);
        if (delete != list.size()) {
            SdkLog.info(DatabaseHelper.LOG_TAG, DatabaseHelper.strings[34] + list.size() + DatabaseHelper.strings[33] + delete);
        }
    }

    /**
     * Looks up one value with the key bound as a query argument; a missing row or any error
     * returns null, and the error log includes the key.
     */
    String queryValue(final SQLiteDatabase database, final String key) {
        String string = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(DatabaseHelper.strings[18], new String[] { key });
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                string = cursor.getString(0);
            }
        }
        catch (Exception ex) {
            SdkLog.errorRelease(DatabaseHelper.LOG_TAG, DatabaseHelper.strings[19] + key, ex);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return string;
    }

    /**
     * Returns true once ready, false while an open is scheduled but unfinished, and otherwise
     * whether the database file is on disk; a RuntimeException from the path lookup counts as
     * absent.
     */
    private synchronized boolean databaseExists() {
        if (this.ready.get()) {
            return true;
        }
        if (this.scheduled.get()) {
            return false;
        }
        try {
            return this.context.getDatabasePath(this.databaseName).exists();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Submits at most one OpenTask over this helper's lifetime, because compareAndSet lets only
     * the first caller through; the task receives this helper.
     */
    private void scheduleOpen() {
        if (this.ready.get()) {
            return;
        }
        if (!this.scheduled.compareAndSet(false, true)) {
            return;
        }
        SdkLog.infoQuiet(DatabaseHelper.LOG_TAG, DatabaseHelper.strings[0] + this.databaseName);
        this.executor.submit(new OpenTask(this));
    }

    /**
     * getWritableDatabase may itself trigger onCreate or onUpgrade inside SQLiteOpenHelper;
     * onCreate then runs once more on the first call here before ready is set.
     */
    final SQLiteDatabase openDatabase() {
        final SQLiteDatabase writableDatabase = this.getWritableDatabase();
        if (!this.ready.get()) {
            this.onCreate(writableDatabase);
            this.ready.set(true);
        }
        return writableDatabase;
    }

    @Override
    public synchronized Storage createStorage() {
        if (!this.databaseExists()) {
            this.scheduleOpen();
            return new SqlStorage(this);
        }
        return new FallbackStorage(this);
    }

    @Override
    public StoreTransaction createTransaction() {
        // Each call returns a new SqlReader bound to this helper.
        return new SqlReader(this);
    }

    static {
        // Decodes the XOR-masked string table.
        final String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            ""
        };
        // Sized to the 41 entries that the methods above index.
        final String[] decoded = new String[41];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // Each character is XORed with one of five keys chosen by its position, so
                // position 7 uses the same key as position 2.
                switch (position % 5) {
                    case 0:
                        key = 115;
                        break;
                    case 1:
                        key = 95;
                        break;
                    case 2:
                        key = 111;
                        break;
                    case 3:
                        key = 98;
                        break;
                    default:
                        key = 24;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            // Interning makes equal decoded strings share one instance.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        // strings is assigned before LOG_TAG and instances; no static method or constructor can
        // run until this initializer has finished.
        LOG_TAG = DatabaseHelper.class.getSimpleName();
        DatabaseHelper.instances = new HashMap<StoreType, Store>();
    }
}
