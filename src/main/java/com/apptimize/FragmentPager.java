/*
 * Forwards fragment lifecycle callbacks to the view tracker. Attaching to an activity tracks the
 * fragment, a created view is posted with its root, and destruction removes the fragment's
 * bindings; start and pause do nothing. Each new FragmentRef matches by identity, so separate
 * wrappers find the same entries.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * With the hook engine, tracks the views of fragments as their lifecycle is hooked.
 */
class FragmentPager implements LifecycleListener {
    final ViewTracker tracker;

    FragmentPager(ViewTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void onActivity(Object fragment, Activity activity) {
        tracker.trackObject(fragment, activity);
    }

    @Override
    public void onStarted(Object fragment) {
    }

    @Override
    public void onPaused(Object fragment) {
    }

    @Override
    public void onDestroyed(Object fragment) {
        tracker.removeFragmentBindings(new FragmentRef(fragment));
    }

    @Override
    public void onViewCreated(Object fragment, View view) {
        tracker.postFragmentView(new FragmentRef(fragment), view);
    }
}
