package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * The ScrollListener class forwards scroll changes of a view tree to the view tracker.
 */
class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    /**
     * The view tracker used to track the views.
     *
     * @see ViewTracker
     */
    final ViewTracker viewTracker;

    ScrollListener(ViewTracker viewTracker) {
        this.viewTracker = viewTracker;
    }

    /**
     * Notifies the tracker that the scroll position has changed.
     */
    @Override
    public void onScrollChanged() {
        viewTracker.captureManager.refresh();
    }
}
