/*
 * Attaches layout listeners to a fragment's root view. If no activity is found from the view's
 * context, or tracking is not allowed there, the listeners get a null fragment view. Otherwise,
 * bindings are fetched first and the listeners get the fragment view, created if needed.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class FragmentViewTask extends Flags {
    final ViewTracker tracker;
    final FragmentRef fragment;
    final View rootView;

    FragmentViewTask(ViewTracker tracker, FragmentRef fragment, View rootView) {
        this.tracker = tracker;
        this.fragment = fragment;
        this.rootView = rootView;
    }

    @Override
    public void run() {
        Activity activity = AppEnvironment.findActivity(rootView.getContext());
        if (activity == null || !tracker.isTrackingAllowed(activity)) {
            tracker.attachLayoutListeners(null, rootView);
            return;
        }
        tracker.getFragmentBindings(activity, fragment);
        tracker.attachLayoutListeners(tracker.getOrCreateFragmentView(activity, fragment, rootView), rootView);
    }
}
