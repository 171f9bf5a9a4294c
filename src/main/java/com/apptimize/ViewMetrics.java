package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewParent;

/**
 * The geometry of a view in the coordinates of its window.
 */
class ViewMetrics {
    /**
     * Returns where the view's parent starts in the window, less the parents' scrolling.
     */
    static Point getOrigin(View view) {
        Point origin = new Point();
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            View parentView = (View) parent;
            origin.x += parentView.getLeft() - parentView.getScrollX();
            origin.y += parentView.getTop() - parentView.getScrollY();
            parent = parentView.getParent();
        }
        return origin;
    }

    /**
     * Returns whether the view is shown: visible, with all its parents visible.
     */
    static boolean isShown(View view) {
        return view.isShown();
    }
}
