package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Tells which views are wrapped as plain view groups.
 */
class ViewGroupHandler {
    ViewGroupHandler(Environment environment) {
    }

    static boolean canWrap(View view) {
        return view instanceof ViewGroup && !(view instanceof AdapterView);
    }
}
