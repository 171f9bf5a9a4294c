/*
 * Tracks whether the SDK should run in this process and keeps a per-process cache file on disk.
 * The constructor sets the starting state: it finds the process name, loads cache entries through
 * CacheFiles, reads and deletes any leftover cache file, and then checks stored user sets from the
 * key-value store against the app's identifier. applyServerConfig later saves one server list and
 * may switch the store to disabled, calling Apptimize.onDisabled once on that change. The disabled
 * flag, guarded by the object's lock, gates log and isActive, while writeCache and deleteCache
 * work on the file whose name the constructor fixed.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores information about the Apptimize state and is capable of writing that data to disk.
 */
public class ApptimizeStateStore {
    private static final String TAG = ApptimizeStateStore.class.getSimpleName();
    /**
     * Text table filled once by the static block below; every key, file prefix, charset and log
     * text in the class is read from it by index.
     */
    private static final String[] strings;
    static {
        // The strings are stored XOR-masked with a repeating five-value key
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", ""
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int mask;
                // The mask for each character depends only on its position modulo five, so the key
                // repeats every five characters; an empty entry stays empty.
                switch (position % 5) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 115;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
            }
            // Interned so that equal decoded entries share one String instance.
            strings[index] = new String(chars).intern();
        }
    }

    /**
     * Null whenever the constructor takes one of its early disabled returns, so readCacheFile,
     * writeCache and deleteCache need the KitKat-or-newer path to have run.
     */
    final private File cacheFile;
    /**
     * A non-null value records why caching was judged unusable; log appends it and reportAndClear
     * sends it as event data.
     */
    private String storedValue = null;
    private boolean disabled = false;
    /**
     * Set when the identifier is in a stored user set or in the server's exclusion list; it picks
     * the first log prefix.
     */
    private boolean listed = false;
    private String processName = ""; // empty when there isn't a valid process
    private final Context appContext;
    private final boolean debugMode;
    private final boolean excluded;
    /**
     * Package-visible entries loaded at construction; reportAndClear reports the primary one once
     * and then nulls it.
     */
    CacheEntry primaryEntry = null;
    CacheEntry secondaryEntry = null;

    public ApptimizeStateStore(Context context, Environment env, boolean loadCachedData, boolean debugMode) {
        appContext = context.getApplicationContext();
        this.debugMode = debugMode;

        // Neither debugging nor loading cached data: caching stays off
        if (!debugMode && !loadCachedData) {
            cacheFile = null;
            excluded = false;
            storedValue = null;
            listed = false;
            disabled = true;
            return;
        }

        if (Build.VERSION.SDK_INT >= 19) {// Build.VERSION_CODES.KITKAT
            // Look up the name of this process
            if (loadCachedData) {
                // Finds this process by matching its pid among running processes; any exception,
                // or no match, leaves processName empty, which selects the id-only file name and
                // plain keys below.
                try {
                    int myPid = android.os.Process.myPid();
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(strings[16]);
                    for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                        if (processInfo.pid == myPid) {
                            processName = processInfo.processName;
                            break;
                        }
                    }
                } catch (Exception exception) {
                    // The process name stays empty
                }
            }

            // Must follow the process-name lookup, since getProcessTag and getProcessKey build
            // their names from processName.
            primaryEntry = CacheFiles.loadEntry(context, env, getProcessTag());
            if (primaryEntry != null) {
                SdkLog.debugQuiet(TAG, strings[13] + primaryEntry.getTimestamp().getTime() + " " + primaryEntry.getTimestamp() + strings[19] + primaryEntry.getInfo());
            }
            secondaryEntry = CacheFiles.loadSecondaryEntry(context, env, getProcessKey());
            if (secondaryEntry != null) {
                SdkLog.debugQuiet(TAG, strings[14] + secondaryEntry.getTimestamp().getTime() + " " + secondaryEntry.getTimestamp());
            }

            // Temporarily permits disk reads on this thread so the read does not trip a StrictMode
            // policy; the finally restores the previous policy even if reading throws.
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
            try {
                cacheFile = new File(context.getCacheDir(), getCacheFileName());
                storedValue = readCacheFile();
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }
            // A leftover file means an earlier run wrote but never cleaned up; the identifier is
            // recorded and the file removed so the next start does not see it again.
            if (storedValue != null) {
                // Record the fact that we found a cached file under this user ID,
                // then delete it.
                recordCurrentUser();
                cacheFile.delete();
            }

            // The primary entry's info counts only when non-empty and its first split part equals
            // the marker entry.
            if (this.primaryEntry != null && this.primaryEntry.getInfo() != null &&
                    this.primaryEntry.getInfo().length() > 0) {
                String[] parts = this.primaryEntry.getInfo().split("");
                if (parts.length > 0 && parts[0].equals(strings[9])) {
                    storedValue = strings[11];
                    recordCurrentUser();
                }
            }

            // The primary entry is less than a minute newer than the secondary one
            if (storedValue == null && primaryEntry != null && secondaryEntry != null &&
                primaryEntry.getTimestamp().getTime() < (secondaryEntry.getTimestamp().getTime() + 60000L)) {
                storedValue = strings[10];
                recordCurrentUser();
            }
        } else {
            // Caching needs KitKat or newer
            cacheFile = null;
            excluded = false;
            storedValue = null;
            listed = false;
            disabled = true;
            Apptimize.recordMessage(strings[15]);
            return;
        }

        // Determine whether this client is excluded or listed
        Set<String> userBlacklist = loadSet(strings[12]);
        excluded = userBlacklist.contains(AppIdentifier.getId());
        SdkLog.debugQuiet(TAG, strings[18] + this.excluded + strings[17] + userBlacklist);
        Set <String> userSet = loadSet(strings[8]);
        listed = userSet.contains(AppIdentifier.getId());
        // Being listed is the only thing here that starts the store disabled; being excluded alone
        // leaves disabled false but still makes isActive return false.
        disabled = listed;
    }

    /**
     * Read the cache file for the current process
     * @return The file contents, or null if there are none
     */
    public String readCacheFile() {
        // Needs cacheFile set by the constructor; an absent file gives null without opening a
        // Scanner.
        if (!cacheFile.exists()) {
            return null;
        }
        String result = null;
        Scanner scanner = null;
        try {
            scanner = new Scanner(cacheFile, strings[4]);
            // Returns the first token up to the delimiter entry; an empty file makes next() throw,
            // which is logged and yields null.
            result = scanner.useDelimiter(strings[3]).next();
        } catch (Exception exception) {
            SdkLog.debugQuiet(TAG, strings[5] + AppIdentifier.describe(exception));
        }
        finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return result;
    }

    /**
     * Record the current user ID into the set of cache files we've found.
     */
    private void recordCurrentUser() {
        String existingUserId = AppIdentifier.getId();
        SdkLog.warningRelease(TAG, strings[22] + storedValue);
        // The set is read under one key and written under another, so the read does not see what
        // this method saves; adding an identifier already in the set changes nothing, since it is
        // a HashSet.
        Set<String> cacheUserIdSet = loadSet(strings[23]);
        cacheUserIdSet.add(existingUserId);
        saveValue(strings[24], new JSONArray(cacheUserIdSet).toString());
    }

    /**
     * Apply the user lists of the server configuration.
     * @param jsonObject The server configuration
     */
    public void applyServerConfig(JSONObject jsonObject) {
        // Read before the try so the finally block can use it even if saving the other list
        // throws.
        Set<String> excludeUsers = readSet(jsonObject, strings[40]);
        try {
            Set<String> whiteList = readSet(jsonObject, strings[42]);
            saveValue(strings[41], new JSONArray(whiteList).toString());
        } finally {
            // The exclusion check sits in finally so it runs even when saving the list fails.
            if (excludeUsers.contains(AppIdentifier.getId())) {
                boolean disabledWasFalse = false;
                // disabled and listed change together under the lock so isDisabled and isActive
                // see both.
                synchronized (this) {
                    if (!disabled) {
                        disabledWasFalse = true;
                    }
                    disabled = true;
                    listed = true;
                }
                // Called outside the lock and only on a false-to-true change, so a repeated
                // exclusion does not notify again.
                if (disabledWasFalse) {
                    Apptimize.onDisabled();
                }
            }
        }
    }

    private String getCacheFileName() {
        // With a process name the file name is prefix, process name and identifier joined;
        // otherwise prefix and identifier, which keeps each process's file apart.
        return processName.equals("") ? (strings[31] + AppIdentifier.getId())
                        : (strings[32] + processName + "" + AppIdentifier.getId());
    }

    private String getProcessTag() {
        return processName.equals("") ? strings[26] : (strings[27] + processName);
    }

    private String getFallbackName() {
        return strings[33];
    }

    private String getProcessKey() {
        return processName.equals("") ? strings[6] : (strings[7] + processName);
    }

    public synchronized boolean isDisabled() {
        return disabled;
    }

    /**
     * Getter for the primary cache file path
     * @param context An Android context
     * @return The absolute path of the cache file
     */
    public String getPrimaryPath(Context context) {
        return CacheFiles.getFile(context, getProcessTag()).getAbsolutePath();
    }

    /**
     * Getter for the secondary cache file path
     * @param context An Android context
     * @return The absolute path of the secondary cache file
     */
    public String getSecondaryPath(Context context) {
        // SdkConfig.useDefaults picks between the app storage directory and CacheFiles' location
        // for the same fallback name.
        return (SdkConfig.useDefaults
            ? new File(AppEnvironment.getStorageDir(context), getFallbackName())
            : CacheFiles.getFile(context, getFallbackName())
        ).getAbsolutePath();
    }

    /**
     * Setter for disabled property
     * @param newValue True if disabled
     */
    public synchronized void setDisabled(boolean newValue) {
        disabled = newValue;
    }

    /**
     * Logs the message with a prefix describing the disabled state, only while disabled.
     * @param level Android error level
     * @param tag Android log tag
     * @param message Log message
     * @return True if the message was logged
     */
    public boolean log(ApptimizeOptions.LogLevel level, String tag, String message) {
        // Logs nothing and returns false while the store is active.
        if (!isDisabled()) {
            return false;
        }

        String prefix;
        // Prefix order: the listed case wins over debug mode, which wins over the plain disabled
        // case.
        if (listed) {
            prefix = strings[39] + AppIdentifier.getId() + strings[34];
        } else if (debugMode) {
            prefix = strings[36];
        } else {
            prefix = strings[37];
        }
        // The stored reason is added only when the constructor or recordCurrentUser path set one.
        String metaInfo = storedValue != null ? strings[35] + storedValue + "" : "";
        String fullMessage = prefix + metaInfo + strings[38] + message;
        // Levels with no case fall to default and print nothing, yet the method still returns
        // true.
        switch (level) {
            default:
                break;

            case ERROR:
                SdkLog.errorReleaseQuiet(tag, fullMessage);
                break;

            case WARNING:
                SdkLog.warningReleaseQuiet(tag, fullMessage);
                break;

            case INFO:
                SdkLog.infoReleaseQuiet(tag, fullMessage);
                break;

            case DEBUG:
                SdkLog.debugReleaseQuiet(tag, fullMessage);
                break;

            case VERBOSE:
                SdkLog.verboseReleaseQuiet(tag, fullMessage);
                break;
        }
        return true;
    }

    /**
     * Write the cache data to the cache file.
     * @param fileData The data to write
     * @return True if the data was written
     */
    public synchronized boolean writeCache(String fileData) {
        // Permits disk writes for this call and restores the old policy on every return path,
        // including the false returns below.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream outputStream = null;

            try {
                outputStream = new FileOutputStream(cacheFile);
                // Encodes with the charset named by the table entry and writes the whole byte
                // array in one call.
                byte[] bytes = fileData.getBytes(strings[0]);
                outputStream.write(bytes, 0, bytes.length);
                outputStream.flush();
            } catch (IOException exception) {
                return false;
            } finally {
                if(outputStream != null) {
                    try {
                        outputStream.close();
                    } catch(IOException exception) {
                        // A failed close also reports false, so true means the data was both
                        // written and closed.
                        return false;
                    }
                }
            }
            return true;
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Delete metadata caching information
     */
    public synchronized void deleteCache() {
        // Same StrictMode allowance as writeCache; the result of delete is ignored, so a missing
        // file is not an error.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Whether this client is neither excluded nor disabled.
     * @return True if active
     */
    public synchronized boolean isActive() {
        return !excluded && !disabled;
    }

    /* Loads a stored JSON array of strings as a set. */
    private synchronized Set<String> loadSet(String key) {
        Set<String> out = new HashSet<String>();
        // A key never written gives null, so the method returns an empty set.
        String serialized = KeyValueStore.getInstance().getString(appContext, key, (String) null);
        if (serialized != null) {
            try {
                JSONArray array = new JSONArray(serialized);
                for (int i = 0; i < array.length(); i++) {
                    out.add(array.getString(i));
                }
            } catch (JSONException exception) {
                // Elements added before the malformed one stay in the returned set.
                SdkLog.error(TAG, strings[25], exception);
            }
        }
        return out;
    }

    private synchronized void saveValue(String key, String value) {
        KeyValueStore.getInstance().putString(appContext, key, value);
    }

    private static Set<String> readSet(JSONObject object, String name) {
        Set<String> out = new HashSet<String>();
        // optJSONArray gives null when the name is absent or not an array, leaving the set empty.
        JSONArray array = object.optJSONArray(name);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // Each element is tried on its own, so one unreadable entry is logged and
                    // skipped without dropping the rest.
                    out.add(array.getString(i));
                } catch (JSONException exception) {
                    SdkLog.error(TAG, strings[21], exception);
                }
            }
        }
        // The server can name this client by a boolean flag instead of listing its identifier.
        if (object.optBoolean(strings[20])) {
            out.add(AppIdentifier.getId());
        }
        return out;
    }

    public void reportAndClear(Environment environment) {
        // Reported once: primaryEntry is nulled afterward, so later calls skip this event.
        if (primaryEntry != null) {
            Map<String, String> extra = new HashMap<String, String>();
            if (primaryEntry.getInfo() != null && primaryEntry.getInfo().length() > 0) {
                extra.put(strings[2], primaryEntry.getInfo());
            }
            environment.getEventLog().log(EventType.CACHE_ENTRY_FOUND, extra);
            primaryEntry = null;
        }
        // A stored reason is reported with its value and ends the method, so an excluded client is
        // not reported a second time; storedValue stays set, so every call reports it again.
        if (storedValue != null && storedValue.length() != 0) {
            Map<String, String> extra = new HashMap<String, String>();
            extra.put(strings[1], storedValue);
            environment.getEventLog().log(EventType.CACHE_DISABLED, extra);
            return;
        }
        if (excluded) {
            environment.getEventLog().log(EventType.CACHE_DISABLED);
        }
    }

    public static void uploadPendingCaches(Context context, Environment env) {
        File pendingDirectory = CacheFiles.getDirectory(context);
        // listFiles returns null when the path is not a readable directory, which the null check
        // covers.
        File[] files = pendingDirectory.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                // Only files whose names start with one of the three table prefixes are loaded;
                // the loaded entries are discarded here.
                if (file.getName().startsWith(strings[29]) ||
                        file.getName().startsWith(strings[28]) ||
                        file.getName().startsWith(strings[30])) {
                    CacheFiles.loadEntry(context, env, file.getName());
                }
            }
        }
    }
}
