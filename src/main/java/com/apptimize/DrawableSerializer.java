package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.json.JSONString;

/**
 * The JSON value of a bitmap drawable, encoded as PNG in Base64 only when the JSON is written.
 */
class DrawableSerializer implements JSONString {
    final DrawableJsonConverter converter;
    final BitmapDrawable drawable;

    DrawableSerializer(DrawableJsonConverter converter, BitmapDrawable drawable) {
        this.converter = converter;
        this.drawable = drawable;
    }

    @Override
    public String toJSONString() {
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null) {
            return JSONObject.NULL.toString();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return JSONObject.quote(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
    }
}
