package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExperimentRecord {

    /**
     * Returns an instance for the deserialized record fields.
     * @param source JSONObject representing a previous serialized {@link ExperimentRecord}
     */
    public static ExperimentRecord fromJson(JSONObject source) {
        return new ExperimentRecord(
                SdkInfo.fromJson(source.getJSONObject(strings[3])),
                source.getString(strings[1]),
                source.getString(strings[2])
        );
    }

    /**
     * Returns a JSONObject for this instance.
     */
    public JSONObject toJson() {
        return new ExperimentJsonWriter(this);
    }

    /**
     * Returns a list of the valid instances for the deserialized records fields.
     * @param source JSONArray of previous serialized {@link ExperimentRecord}s
     */
    public static List<ExperimentRecord> fromJsonArray(JSONArray source) {
        final int stopFlag = loopFlag;
        final List<ExperimentRecord> result = new ArrayList<ExperimentRecord>();

        for (int i = 0; i < source.length(); ++i) {
            final JSONObject obj = source.getJSONObject(i);
            final ExperimentRecord record = ExperimentRecord.fromJson(obj);
            if (record.isValid()) {
                result.add(record);
            }
            if (stopFlag != 0) {
                break;
            }
        }

        return result;
    }

    /**
     * Returns a JSONArray of the list of records.
     */
    public static JSONArray toJsonArray(List<ExperimentRecord> source) {
        final int stopFlag = loopFlag;
        final JSONArray result = new JSONArray();
        for (ExperimentRecord rec : source) {
            result.put(rec.toJson());
            if (stopFlag != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns whether this record's key matches the current app identifier
     */
    public boolean isValid() {
        if (!sdkInfo.key.equals(AppIdentifier.getIdentifier())) {
            SdkLog.debugRelease(tag, String.format(strings[0],AppIdentifier.getIdentifier(),sdkInfo.key));
            return false;
        }
        return true;
    }

    //<editor-fold desc="Fields">
    public static int loopFlag = 0;
    private final static String[] strings;

    // XOR-decodes the obfuscated strings
    static {
        final String[] encoded = {"", "", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 106;
                        break;
                    case 1:
                        key = 110;
                        break;
                    case 2:
                        key = 15;
                        break;
                    case 3:
                        key = 52;
                        break;
                    default:
                        key = 73;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
    }
    private final static String tag = ExperimentRecord.class.getSimpleName();

    /** The sdk information for this record */
    public final SdkInfo sdkInfo;
    public final String name;
    public final String value;
    //</editor-fold>

    //<editor-fold desc="Constructors">
    private ExperimentRecord(SdkInfo sdkInfo, String name, String value) {
        this.sdkInfo = sdkInfo;
        this.name = name;
        this.value = value;
    }
    //</editor-fold>

}
