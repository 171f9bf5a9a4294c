package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * Applies the tracked trees again after a layout pass, which may have added views, and renews the capture.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewTracker viewTracker;

    LayoutListener(ViewTracker viewTracker) {
        this.viewTracker = viewTracker;
    }

    @Override
    public void onGlobalLayout() {
        viewTracker.postUpdate();
        viewTracker.captureManager.refresh();
    }
}
