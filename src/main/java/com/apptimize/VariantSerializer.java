package com.apptimize;

import org.json.JSONObject;

/**
 * The JSON form of a {@link LegacyVariant}. Its keys are hidden ("").
 */
class VariantSerializer extends JSONObject {
    VariantSerializer(LegacyVariant descriptor) {
        super();
        put("", descriptor.settings.toJson());
        put("", descriptor.name);
        put("", descriptor.key);
    }
}
