package com.apptimize;

import android.view.ViewGroup;

/**
 * Describes how a view group draws its children: whether it clips them to its bounds.
 */
class ViewGroupDescriber {
    static boolean describe(ViewGroup group) {
        return ViewGroupCompat.getClipChildren(group);
    }
}
