package com.apptimize;

import org.json.JSONObject;

/**
 * The JSON form of a {@link Descriptor}. Its keys are hidden ("").
 */
class VariantSerializer extends JSONObject {
    final Descriptor descriptor;

    VariantSerializer(Descriptor descriptor) {
        super();
        this.descriptor = descriptor;
        put("", descriptor.settings.toJson());
        put("", descriptor.name);
        put("", descriptor.key);
    }
}
