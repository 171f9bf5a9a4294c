/*
 * Base of parsed experiment metadata: fromJson reads an integer format field and passes the object
 * to MetaDataV4 for 4 or MetaDataV3 for 3. Subclasses supply names, revision, conditions and JSON;
 * getVersion and getSequenceNumber both return getRevision, and getTargets returns an empty list
 * unless overridden.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public abstract class MetaData {

    public abstract List<String> getNames();

    protected abstract JSONObject toJson();

    public abstract int getRevision();

    public abstract List<Condition> getConditions();

    // The revision under the names its callers use
    public int getVersion() {
        return getRevision();
    }

    public int getSequenceNumber() {
        return getRevision();
    }

    // Where the results of the metadata's tests are sent
    public List<Target> getTargets() {
        return Collections.emptyList();
    }

    public static MetaData fromJson(JSONObject json, Environment environment) {
        try {
            // A missing or non-integer field throws JSONException, and any other number, such as
            // 5, a ConfigException.
            int type = json.getInt(strings[0]);
            if(type == 4) {
                return MetaDataV4.fromJsonV4(json, environment);
            } else if(type == 3) {
                return MetaDataV3.fromJsonV3(json, environment);
            } else {
                throw new ConfigException(strings[1]);
            }
        } catch (Throwable thrown) {
            // Whatever was thrown, ConfigException included, leaves unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }
    private static final String[] strings = {
            decode(""), decode("")
    };

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(String value) {
        // Each character is XORed with a mask picked by its index mod 5, so index 6 takes 52; the
        // result is interned.
        char[] chars = value.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 52;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 45;
                    break;
                default:
                    mask = 101;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as is; the
        // RuntimeException return type exists only so callers can write throw.
        throw (T) thrown;
    }
}
