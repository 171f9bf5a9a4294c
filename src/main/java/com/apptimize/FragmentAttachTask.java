package com.apptimize;

import android.view.View;

class FragmentAttachTask extends Flags {
    final Object fragment;
    final Integer pageAdapterPosition;
    final View root;
    final ViewTracker tracker;

    FragmentAttachTask(ViewTracker viewTracker, Object obj, View view, Integer num) {
        super();
        this.tracker = viewTracker;
        this.fragment = obj;
        this.root = view;
        this.pageAdapterPosition = num;
    }

    @Override
    public void run() {
        this.tracker.objectViews.forget(this.fragment);
        Boolean bool = (Boolean) this.tracker.trackedObjects.get(this.fragment);
        if (!this.tracker.foregroundOnly || (bool != null && bool.booleanValue())) {
            ViewTracker.access$1500(this.tracker, this.tracker.getOrCreateObjectView(this.fragment, this.root, this.pageAdapterPosition), this.root);
            if (ViewTracker.debugFlag == 0) {
                return;
            }
        }
        ViewTracker.access$2100(this.tracker, this.fragment, this.pageAdapterPosition);
        ViewTracker.access$1500(this.tracker, null, this.root);
    }
}
