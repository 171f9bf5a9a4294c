/*
 * Immutable experiment record that can be built from a JSON object, copied with new times or user
 * ids, and written back to JSON. fromJson reads fields through the decoded key table, takes the
 * start time from the environment clock, and stamps the end time with the current clock reading.
 * The withTimes and withUserIds copy methods leave the source object unchanged and set the active
 * flag to true and false respectively. All JSON key names come from the static keys array, which
 * is filled by decode when the class initialises, so every method depends on that static block
 * having run.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Experiment {

    private static final String TAG = Experiment.class.getSimpleName();

    private final String name;
    private final String type;
    private final String description;
    private final long startTime;
    private final long endTime;
    private final MetaData targeting;
    private final Set<Long> userIds;
    private final String variant;
    private final Boolean active;


    public Experiment(String name, String type, String description, long startTime, long endTime,
                      MetaData targeting, Set<Long> userIds, String variant, Boolean active) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
        this.targeting = targeting;
        this.userIds = userIds;
        this.variant = variant;
        this.active = active;
    }


    /**
     * A missing required key (keys[1], keys[5] or keys[6]) makes getString or getJSONObject throw
     * JSONException, so the whole call fails. Optional numeric keys read through optLong fall back
     * to 0 when absent. The result always has active set to false.
     */
    public static Experiment fromJson(JSONObject json, Environment environment) {
        int mode = Guard.level;
        // Description stays null unless keys[10] is present and keys[9] holds a non-null value;
        // only then is keys[7] read.
        String description = null;
        if (json.has(keys[10])) {
            if (!json.isNull(keys[9])) {
                description = json.getString(keys[7]);
                if (mode != 0) {
                    description = null;
                }
            }
        }
        // The flag is optLong, so an absent key counts as 0 and selects the else branch. That
        // branch shifts the stored start time by the keys[0] offset. For example, a stored 1000
        // with an offset of 50 is passed to adjust as (1000, 50).
        Long startFlag = json.optLong(keys[2]);
        long startTime = json.optLong(keys[8]);
        if (startFlag.longValue() != 0) {
            // A non-zero flag discards the stored start time and uses the current clock reading
            // instead.
            startTime = environment.getClock().now();
            if (mode != 0) {
                startTime = environment.getClock().adjust(startTime, json.optLong(keys[0]));
            }
        } else {
            startTime = environment.getClock().adjust(startTime, json.optLong(keys[0]));
        }
        // The end time is the clock's current value, not a field from the JSON. The variant falls
        // back to keys[4] when keys[3] is missing.
        return new Experiment(json.getString(keys[1]), json.getString(keys[5]), description,
                startTime, environment.getClock().now(), MetaData.fromJson(json.getJSONObject(keys[6]), environment),
                parseUserIds(json), json.optString(keys[3], keys[4]),
                false);
    }


    /**
     * Returns a copy with both times replaced and active set to true. The other fields are shared
     * with this instance, including the same userIds set.
     */
    public Experiment withTimes(long startTime, long endTime) {
        return new Experiment(name, type, description, startTime, endTime, targeting, userIds, variant, true);
    }


    /**
     * Copies the given set into a new HashSet, so later changes to the caller's set do not reach
     * the result. Active is reset to false.
     */
    public Experiment withUserIds(Set<Long> userIds) {
        return new Experiment(name, type, description, startTime, endTime, targeting,
                new HashSet<Long>(userIds), variant, false);
    }

    /**
     * Description is written as JSONObject.NULL when absent, so its key is always present in the
     * output. The active flag is not serialised.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(keys[17], name);
        jsonObject.put(keys[13], type);
        jsonObject.put(keys[16], description == null ? JSONObject.NULL : description);
        jsonObject.put(keys[14], startTime);
        jsonObject.put(keys[20], endTime);
        jsonObject.put(keys[19], targeting.toJson());
        jsonObject.put(keys[18], new JSONArray(userIds));
        jsonObject.put(keys[15], variant);
        return jsonObject;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public long getStartTime() {
        return startTime;
    }

    public MetaData getTargeting() {
        return targeting;
    }

    public Set<Long> getUserIds() {
        return userIds;
    }

    public String getVariant() {
        return variant;
    }

    public Boolean getActive() {
        return active;
    }


    /**
     * Any JSONException, whether from a missing array or an entry that cannot be read as a long,
     * discards the ids gathered so far. The warning is logged and an empty set is returned, never
     * null.
     */
    private static Set<Long> parseUserIds(JSONObject json) {
        int mode = Guard.level;
        try {
            Set<Long> jsonUserIds = new HashSet<Long>();
            JSONArray array = json.getJSONArray(keys[11]);
            for (int i = 0; i < array.length(); ++i) {
                jsonUserIds.add(array.getLong(i));
                if (mode != 0) {
                    break;
                }
            }
            return jsonUserIds;
        } catch (JSONException ex) {
            SdkLog.warning(TAG, keys[12] + ex.toString());
        }
        return new HashSet<Long>();
    }

    private static final String[] keys;

    static {
        // Strings are stored XOR-encoded with a repeating five-value key
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""};
        keys = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            keys[n] = decode(encoded[n]);
        }
    }

    /**
     * XOR is its own inverse, so applying the same key position by position restores the original
     * characters. Position n uses key n % 5, so characters 0 and 5 share a key. The result is
     * interned so equal strings share one instance.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }
}
