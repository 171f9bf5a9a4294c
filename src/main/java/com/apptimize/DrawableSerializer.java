package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * The JSON value of a bitmap drawable: the bitmap as PNG in Base64, encoded only when the JSON is written.
 */
class DrawableSerializer {
    final DrawableJsonConverter converter;
    final BitmapDrawable drawable;

    DrawableSerializer(DrawableJsonConverter converter, BitmapDrawable drawable) {
        this.converter = converter;
        this.drawable = drawable;
    }

    @Override
    public String toString() {
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
