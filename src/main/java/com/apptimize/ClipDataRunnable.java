package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts a clip on the clipboard; the clipboard is used from the main thread.
 */
final class ClipDataRunnable implements Runnable {
    private final Context context;
    private final ClipData clipData;

    ClipDataRunnable(Context context, ClipData clipData, String name) {
        this.context = context;
        this.clipData = clipData;
    }

    @Override
    public void run() {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
        }
    }
}
