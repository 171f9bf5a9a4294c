/*
 * Parses and holds a format-3 experiment entry: the constructor checks the version, a non-empty
 * experiment name, a weight, a non-empty list of non-empty keys, one required and one optional
 * rule list and optional legacy variants, failing with ConfigException or JSONException on the
 * first bad field. toJson writes the same data back, getConditions gathers view conditions from
 * the rules' compound predicates and the variants' settings, and getRevision reports the weight.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetaDataV3 extends MetaData {

    /**
     * Filled only by the constructor and exposed through unmodifiable views.
     */
    private final List<String> keys = new ArrayList<>();
    private final List<Rule> rules = new ArrayList<>();

    private final int version;
    private final String experimentName;
    /**
     * Read from the JSON and reported as the revision, in place of the format version.
     */
    private final int weight;
    private final List<LegacyVariant> variants;

    protected MetaDataV3(JSONObject json, Environment env) {
        boolean flag = Predicate.flag;
        try {
            // getInt throws JSONException when the field is missing or not a number; the catch
            // below rethrows it unchanged, so no half-built object escapes.
            version = json.getInt(strings[4]);
            if(version != 3) {
                throw new ConfigException(strings[12]);
            }

            experimentName = json.getString(strings[2]);
            if (experimentName == null || "".equals(experimentName)) {
                throw new ConfigException(strings[8]);
            }

            weight = json.getInt(strings[5]);

            JSONArray keysJson = json.getJSONArray(strings[1]);
            // Keys are taken in array order and each must be non-empty; for example ["a", ""]
            // fails on the second element, and an empty array passes this loop only to fail the
            // size check below.
            for (int x = 0; x != keysJson.length(); ++x) {
                String fullkey = keysJson.getString(x);
                if (fullkey == null || "".equals(fullkey)) {
                    throw new ConfigException(strings[6]);
                }
                keys.add(fullkey);
                if (flag) {
                    break;
                }
            }
            if (keys.size() == 0) {
                throw new ConfigException(strings[9]);
            }

            // The required rules and, when the object has the key at strings[10], those under
            // strings[3] go into the same list in that order.
            parseRules(rules, json, strings[0], env);
            if(json.has(strings[10])) {
                parseRules(rules, json, strings[3], env);
            }
            this.variants = new ArrayList<>();
            // Without the checked key the variant list stays empty rather than null, so toJson and
            // getConditions can iterate it.
            if(json.has(strings[11])) {
                JSONArray variantsJson = json.getJSONArray(strings[7]);
                for(int i = 0; i < variantsJson.length(); i++) {
                    this.variants.add(LegacyVariant.fromJson(variantsJson.getJSONObject(i)));
                    if (flag) {
                        break;
                    }
                }
            }
            if (FeatureFlags.enabled) {
                Predicate.flag = !flag;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Appends one Rule per array element, in order; a missing array makes getJSONArray throw.
     */
    private static void parseRules(List<Rule> dstRuleList, JSONObject json, String ruleName, Environment env) {
        boolean flag = Predicate.flag;
        JSONArray rulesJson = json.getJSONArray(ruleName);
        for (int x = 0; x != rulesJson.length(); ++x) {
            Rule rule = Rule.fromJson(rulesJson.getJSONObject(x), env);
            dstRuleList.add(rule);
            if (flag) {
                break;
            }
        }
    }

    public static MetaDataV3 fromJsonV3(JSONObject json, Environment env) {
        return new MetaDataV3(json, env);
    }

    @Override
    public JSONObject toJson() {
        // Writes version, name and weight, then the keys and the JSON form of each rule and each
        // variant; the key, rule and variant arrays are written even when empty.
        boolean flag = Predicate.flag;
        JSONObject json = new JSONObject();
        json.put(strings[18], version);
        json.put(strings[16], experimentName);
        json.put(strings[13], weight);

        JSONArray expectedkeys = new JSONArray();
        for (String key : keys) {
            expectedkeys.put(key);
            if (flag) {
                break;
            }
        }
        json.put(strings[15], expectedkeys);

        JSONArray activationArray = new JSONArray();
        for (Rule rule : rules) {
            activationArray.put(rule.toJson());
            if (flag) {
                break;
            }
        }
        json.put(strings[17], activationArray);

        JSONArray v2Variants = new JSONArray();
        for (LegacyVariant variant : variants) {
            v2Variants.put(variant.toJson());
            if (flag) {
                break;
            }
        }
        json.put(strings[14], v2Variants);

        return json;
    }

    @Override
    public List<Condition> getConditions() {
        boolean flag = Predicate.flag;
        // Collects, in this order, for each rule the sdkInfo rules of every record of its
        // CompoundPredicate predicates, then those of its audience predicate when that is
        // compound, and finally every variant's settings rules; other predicate types add nothing
        // and duplicates are kept.
        List<Condition> conditionList = new ArrayList<>();
        List<Rule> ruleList = getRules();
        for (Rule rule : ruleList) {
            for (Predicate predicate : rule.getPredicates()) {
                if(predicate instanceof CompoundPredicate) {
                    for(ExperimentRecord activationRule : ((CompoundPredicate)predicate).getRecords()) {
                        conditionList.addAll(activationRule.sdkInfo.rules);
                        if (flag) {
                            break;
                        }
                    }
                }
                if (flag) {
                    break;
                }
            }
            Predicate audiencePredicate = rule.getAudiencePredicate();
            if(audiencePredicate instanceof CompoundPredicate) {
                for(ExperimentRecord audienceRule : ((CompoundPredicate)audiencePredicate).getRecords()) {
                    conditionList.addAll(audienceRule.sdkInfo.rules);
                    if (flag) {
                        break;
                    }
                }
            }
            if (flag) {
                break;
            }
        }

        for(LegacyVariant variant : variants) {
            conditionList.addAll(variant.settings.rules);
            if (flag) {
                break;
            }
        }
        return conditionList;
    }

    @Override
    public int getRevision() {
        // A V3 entry's revision is its weight, so getVersion and getSequenceNumber return the
        // weight too.
        return weight;
    }

    @Override
    public List<String> getNames() {
        // A read-only view of the internal list, not a copy.
        return Collections.unmodifiableList(keys);
    }

    public List<Rule> getRules() {
        return Collections.unmodifiableList(rules);
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets the constructor's catch rethrow JSONException or ConfigException as
        // they are; the return value is never produced.
        throw (T) thrown;
    }

    // XOR-decodes obfuscated string constants
    private static String[] decodeAll(String... encoded) {
        // Each character of each string is XORed with a mask chosen by its index mod 5, for
        // example index 8 uses the fourth mask, 80; the result is interned.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Nineteen constants computed at class initialisation; code refers to them only by index, so
     * their order must not change.
     */
    private static final String[] strings = decodeAll("", "",
            "", "",
            "", "",
            "", "", "", "",
            "", "", "",
            "", "", "", "",
            "", "");
}
