/*
 * A task that makes the tracker's fragment views forget one fragment, matched by identity through
 * its FragmentRef.
 */
package com.apptimize;

class FragmentRemovalTask extends Flags {
    final ViewTracker tracker;
    final FragmentRef fragment;

    FragmentRemovalTask(ViewTracker tracker, FragmentRef fragment) {
        this.tracker = tracker;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        tracker.fragmentViews.forget(fragment);
    }
}
