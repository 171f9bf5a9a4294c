package com.apptimize;

import android.view.View;

/**
 * The wrapper of an item view of an adapter view; its scope holds the item's position in the adapter.
 */
class ChildViewWrapper extends PropertyBinder {
    private Integer viewId;

    ChildViewWrapper(View view, Lifecycle parent, Integer viewId, ViewWrapperFactory factory) {
        super(view, parent, null, factory);
        this.viewId = viewId;
    }

    void setViewId(Integer viewId) {
        if (viewId == null ? this.viewId == null : viewId.equals(this.viewId)) {
            return;
        }
        this.viewId = viewId;
        updateState();
    }

    @Override
    protected JsonMap buildJsonMap(View viewObj) {
        return JsonMapFactory.createForObject("", viewObj.getClass(), null, viewId);
    }
}
