package com.apptimize;

import android.widget.TextView;

public abstract class TextViewGravity implements ViewAttribute<Integer, TextView> {

    public static final TextViewGravity START_ALIGNED = new StartAlignedGravity(null);
    public static final TextViewGravity END_ALIGNED = new EndAlignedGravity(null);

    static void setGravityBits(TextView label, int bits, int mask) {
        int newGravity = bits & mask;
        int currentGravity = label.getGravity();
        // zero out the bits corresponding with the mask and copy in the new gravity
        currentGravity = (currentGravity & ~mask) | newGravity;
        label.setGravity(currentGravity);
    }

}
