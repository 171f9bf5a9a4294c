/*
 * Builds a JSONObject from a view's horizontal and vertical scroll offsets at construction, and
 * keeps references to the binder and the view.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONObject;

class ScrollState extends JSONObject {
    final PropertyBinder binder;

    final View view;

    ScrollState(PropertyBinder binder, View view) {
        super();

        this.binder = binder;
        this.view = view;
        this.put("", view.getScrollX());
        this.put("", view.getScrollY());
    }
}
