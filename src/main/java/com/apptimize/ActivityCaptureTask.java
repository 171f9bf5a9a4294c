/*
 * Task that holds one activity's screenshot bitmap and view-hierarchy JSON, and passes all three
 * to CaptureManager.processCapture with its final flag set to false when run. The constructor only
 * stores the references it is given.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ActivityCaptureTask extends Flags {
    final Activity activity;
    final CaptureManager manager;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;

    ActivityCaptureTask(CaptureManager captureManager, Activity activity, Bitmap shotBitmap, JSONArray viewHierarchy) {
        super();
        this.manager = captureManager;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        this.manager.processCapture(this.activity, this.shotBitmap, this.viewHierarchy, false);
    }
}
