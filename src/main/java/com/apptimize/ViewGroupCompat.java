/*
 * Returns a view group's clip-children flag, with lint's NewApi check suppressed for this call.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

class ViewGroupCompat {

    @SuppressLint("NewApi")
    public static boolean getClipChildren(ViewGroup group) {
        return group.getClipChildren();
    }
}
