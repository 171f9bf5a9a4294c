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
        Boolean bool = this.tracker.trackedObjects.get(this.fragment);
        if (!this.tracker.foregroundOnly || (bool != null && bool.booleanValue())) {
            this.tracker.attachLayoutListeners(this.tracker.getOrCreateObjectView(this.fragment, this.root, this.pageAdapterPosition), this.root);
            if (ViewTracker.mode == 0) {
                return;
            }
        }
        this.tracker.getObjectBindings(this.fragment, this.pageAdapterPosition);
        this.tracker.attachLayoutListeners(null, this.root);
    }
}
