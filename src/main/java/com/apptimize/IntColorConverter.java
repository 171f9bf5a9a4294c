/*
 * Applies the color JSON conversion to Android packed ARGB integers.
 */
package com.apptimize;

import android.graphics.Color;

public class IntColorConverter extends ColorJsonConverter<Integer> {
    @Override
    protected Integer fromRgb(int r, int g, int b) {
        // Color.rgb produces a fully opaque color.
        return Color.rgb(r, g, b);
    }

    @Override
    protected int[] toRgbArray(Integer obj) {
        // The order red, green, blue, alpha matches the indexes that ColorJsonConverter reads.
        return new int[]{Color.red(obj), Color.green(obj), Color.blue(obj), Color.alpha(obj)};
    }

    @Override
    public Class<Integer> getValueClass() {
        return Integer.class;
    }
}
