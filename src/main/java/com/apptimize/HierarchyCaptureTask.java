/*
 * Builds one capture from a screenshot and a view hierarchy and sends it, numbering it one past
 * the manager's captureCount.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class HierarchyCaptureTask extends Flags {
    final Bitmap shotBitmap;
    final CaptureManager manager;
    final JSONArray viewHierarchy;

    HierarchyCaptureTask(CaptureManager manager, Bitmap bitmap, JSONArray hierarchy) {
        super();
        this.manager = manager;
        this.shotBitmap = bitmap;
        this.viewHierarchy = hierarchy;
    }

    @Override
    public void run() {
        try {
            // captureCount is advanced only after send returns, so a null capture or an exception
            // leaves it unchanged. For example, a count of 4 builds capture 5, and the count
            // becomes 5 once the capture is sent.
            int nextCount = this.manager.captureCount + 1;
            JSONObject capture = this.manager.buildCapture(this.shotBitmap, this.manager.displayMetrics, nextCount, this.viewHierarchy);
            if (capture != null) {
                this.manager.send(capture);
                this.manager.captureCount = nextCount;
            }
        } catch (CaptureException e) {
            this.manager.retryScheduler.delay(CaptureScheduler.SETTLE_DELAY);
        }
    }
}
