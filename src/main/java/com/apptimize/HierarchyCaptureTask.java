package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class HierarchyCaptureTask extends Flags {
    final Bitmap shotBitmap;
    final CaptureManager this$0;
    final JSONArray viewHierarchy;

    HierarchyCaptureTask(CaptureManager captureManager, Bitmap bitmap, JSONArray jSONArray) {
        super();
        this.this$0 = captureManager;
        this.shotBitmap = bitmap;
        this.viewHierarchy = jSONArray;
    }

    @Override
    public void run() {
        try {
            int nextCount = this.this$0.captureCount + 1;
            JSONObject mapHierarchyIntoViews = this.this$0.buildCapture(this.shotBitmap, this.this$0.displayInfo, nextCount, this.viewHierarchy);
            if (mapHierarchyIntoViews != null) {
                this.this$0.send(mapHierarchyIntoViews);
                this.this$0.captureCount = nextCount;
            }
        } catch (CaptureException e) {
            this.this$0.retryScheduler.delay(200L);
        }
    }
}
