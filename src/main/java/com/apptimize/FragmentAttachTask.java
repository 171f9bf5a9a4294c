/*
 * Re-registers a fragment with ViewTracker after it attaches. The task first drops any object view
 * already recorded for the fragment. It then either builds a tracked object view and attaches
 * layout listeners to it, or looks up the fragment's bindings and attaches listeners with no view.
 */
package com.apptimize;

import android.view.View;

class FragmentAttachTask extends Flags {
    final Object fragment;
    final Integer pageAdapterPosition;
    final View root;
    final ViewTracker tracker;

    FragmentAttachTask(ViewTracker tracker, Object fragment, View root, Integer position) {
        super();
        this.tracker = tracker;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = position;
    }

    @Override
    public void run() {
        this.tracker.objectViews.forget(this.fragment);
        Boolean tracked = this.tracker.trackedObjects.get(this.fragment);
        // Every fragment qualifies unless explicitlyEnabledOnly is set. In that case only
        // fragments mapped to true in trackedObjects qualify; a missing entry or a false entry
        // falls through to the bindings path.
        if (!this.tracker.explicitlyEnabledOnly || (tracked != null && tracked.booleanValue())) {
            this.tracker.attachLayoutListeners(this.tracker.getOrCreateObjectView(this.fragment, this.root, this.pageAdapterPosition), this.root);
            // When mode is 0, the tracked path ends here. Otherwise the bindings path also runs,
            // so listeners are attached twice: once with the object view and once with null.
            if (ViewTracker.mode == 0) {
                return;
            }
        }
        this.tracker.getObjectBindings(this.fragment, this.pageAdapterPosition);
        this.tracker.attachLayoutListeners(null, this.root);
    }
}
