/*
 * Reads a named cache file once and removes it. If the file exists, its text and modification time
 * are stored as a CacheEntry in the caller's AtomicReference, and then the file is deleted. When
 * reset is set, an empty file is then created under the same name. Callers see the result only
 * through the AtomicReference they passed in. The disk work runs with StrictMode disk writes
 * allowed, and the earlier thread policy is restored in finally, even when an exception escapes.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

final class FlagFileTask extends Flags {
    final Context ctx;
    final String filename;
    final AtomicReference fileFlagInfo;
    final boolean reset;
    private static final String[] messages;

    static {
        // Decodes the XOR-obfuscated strings.
        String[] decoded = new String[2];
        String[] encoded = {"", ""};
        for (int index = 0; index < decoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int i = 0;
            // Each character is XORed with one of five keys, chosen by its index modulo 5; index
            // 7, for example, uses the case-2 key.
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 64;
                        break;
                    case 1:
                        key = 39;
                        break;
                    case 2:
                        key = 15;
                        break;
                    case 3:
                        key = 34;
                        break;
                    default:
                        key = 121;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
    }

    FlagFileTask(Context context, String filename, AtomicReference fileFlagInfo, boolean reset) {
        super();
        this.ctx = context;
        this.filename = filename;
        this.fileFlagInfo = fileFlagInfo;
        this.reset = reset;
    }

    @Override
    public void run() {
        // allowThreadDiskWrites returns the policy that was in force, and the finally block must
        // restore it. Without this call, the file reads, deletes and creates below could raise
        // StrictMode violations on a thread that forbids disk writes.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            File file = CacheFiles.getFile(this.ctx, this.filename);
            if (file.exists()) {
                String contents = JsonMaps.readFileToString(file);
                // The entry is stored before the delete, so the contents are kept even if the
                // delete fails. The timestamp is the file's lastModified value in milliseconds,
                // converted to a date.
                this.fileFlagInfo.set(new CacheEntry(AppEnvironment.toDate(Long.valueOf(file.lastModified())), contents, null));
                file.delete();
                SdkLog.debugQuiet(CacheFiles.TAG, messages[0] + file.getAbsolutePath());
            }
            // This runs whether or not a file was found, so with reset the file exists afterward.
            // createNewFile leaves an existing file alone. Any failure here is ignored, and the
            // entry already stored stays set.
            if (this.reset) {
                try {
                    file.createNewFile();
                    SdkLog.debugQuiet(CacheFiles.TAG, messages[1] + file.getAbsolutePath());
                } catch (Exception e) {
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
