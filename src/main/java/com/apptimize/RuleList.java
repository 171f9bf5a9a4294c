/*
 * Holds an unmodifiable list of targeting conditions, read from and written to JSON under key
 * names from a small masked-string table. EMPTY is a shared instance with no conditions.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RuleList {
    public static final RuleList EMPTY;
    private final List<TargetingCondition> items;
    /**
     * Two JSON key names, unmasked once in the static block before EMPTY is built.
     */
    private static final String[] keys;

    static {
        keys = new String[] {decode(""), decode("")};
        EMPTY = new RuleList(Collections.emptyList());
    }

    // Reverses the XOR masking of an embedded string
    private static String decode(String encoded) {
        // Each char is XORed with a mask picked by its index mod 5, so the masks repeat every five
        // chars. XOR is its own inverse, so the same pass both masks and unmasks. The result is
        // interned, so equal keys share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 86;
                    break;
                case 2:
                    mask = 18;
                    break;
                case 3:
                    mask = 114;
                    break;
                default:
                    mask = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public RuleList(List<TargetingCondition> items) {
        // Copies the list and then wraps the copy, so later changes to the caller's list do not
        // reach this RuleList.
        this.items = Collections.unmodifiableList(new ArrayList<TargetingCondition>(items));
    }

    static RuleList parseList(JSONObject json, Environment environment) {
        int flag = StylesEvent.flag;
        ArrayList<TargetingCondition> rules = new ArrayList<TargetingCondition>();
        JSONArray array = json.optJSONArray(keys[1]);
        // optJSONArray gives null when the key is absent or not an array, and that case yields an
        // empty list rather than an error.
        if (array == null) return new RuleList(rules);
        int i = 0;
        do {
            if (i == array.length()) break;
            // Each element must be a JSON object; org.json's getJSONObject throws JSONException
            // for any other element.
            rules.add(TargetingCondition.parse(array.getJSONObject(i), environment));
            ++i;
        } while (flag == 0);
        return new RuleList(rules);
    }

    void writeTo(JSONObject json) {
        int flag = StylesEvent.flag;
        // An empty list leaves json untouched rather than writing an empty array.
        if (this.items.isEmpty()) return;
        JSONArray array = new JSONArray();
        for (TargetingCondition item : this.items) {
            array.put(item.toJson());
            if (flag != 0) break;
        }
        json.put(keys[0], array);
    }

    List<TargetingCondition> getItems() {
        return this.items;
    }
}
