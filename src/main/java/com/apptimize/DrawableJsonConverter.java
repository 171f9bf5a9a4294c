/*
 * Converts a DrawableHolder to a JSONObject and back, using a DrawableResolver to map bitmap
 * drawables to URIs and to load them again. toJson stores three entries under keys from the
 * strings table: a serializer for the bitmap, the display density, and the resolver's URI string.
 * fromJson reads a URI string, asks the resolver to load it, and accepts only a BitmapDrawable.
 * URI syntax failures surface as JSONException, while a missing or wrongly typed drawable surfaces
 * as ConversionException.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawableJsonConverter implements Converter<JSONObject, DrawableHolder> {
    /**
     * JSON keys and message parts, picked by position, so the index each method uses decides which
     * field or message it gets.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };
    private static final String logTag = DrawableJsonConverter.class.getSimpleName();
    /**
     * Supplies URIs, loaded drawables and the Resources used for display density.
     */
    private DrawableResolver resolver;

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key depends only on index mod 5, so positions 0, 5 and 10 share one key; index 7
            // gives 7 % 5 = 2 and uses 84, and applying the same XOR twice restores the input.
            switch (index % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public DrawableJsonConverter(DrawableResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public JSONObject toJson(DrawableHolder source) throws JSONException {
        BitmapDrawable drawable = source.getDrawable();
        JSONObject json = new JSONObject();
        // The bitmap is wrapped in a DrawableSerializer that also receives this converter.
        json.put(strings[5], new DrawableSerializer(this, drawable));
        // The float density is widened to double so it is stored through the numeric put overload.
        json.put(strings[7], (double) resolver.getResources().getDisplayMetrics().density);

        try {
            // A URISyntaxException from the resolver is rethrown as JSONException, the only
            // checked exception toJson declares.
            json.put(strings[8], resolver.toUri(drawable).toString());
        } catch (URISyntaxException e) {
            throw new JSONException(strings[6]);
        }

        return json;
    }

    @Override
    public DrawableHolder fromJson(JSONObject json) throws JSONException {
        try {
            // getString throws JSONException when the key is absent, before any URI parsing.
            final URI uri = new URI(json.getString(strings[1]));
            final Drawable drawable = resolver.loadDrawable(uri);

            // instanceof is false for null, so both a failed load and a non-bitmap result enter
            // here; the inner check tells them apart.
            if (drawable instanceof BitmapDrawable == false) {
                if (drawable == null) { //if not just incorrectly typed
                    throw new ConversionException(strings[4] + uri);
                } else {
                    throw new ConversionException(strings[3] + uri + strings[0] + drawable);
                }
            }
            // The holder is built with null as its first argument; only the loaded bitmap is
            // carried.
            return new DrawableHolder(null, (BitmapDrawable)drawable);
        } catch (URISyntaxException e) {
            throw new JSONException(strings[2]);
        }
    }

    @Override
    public Class<JSONObject> getJsonClass() {
        return JSONObject.class;
    }

    @Override
    public Class<DrawableHolder> getValueClass() {
        return DrawableHolder.class;
    }

}
