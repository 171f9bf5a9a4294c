/*
 * Parses, serializes and evaluates a tree of targeting conditions read from JSON. parse picks a
 * value source and an operator, then uses the operator-to-type table to decide how the operand is
 * read, recursing for compound operators; toJson writes the same parts back out. evaluate resolves
 * the source against a SettingsSnapshot and dispatches on the value type to single, list, set,
 * compound or lookup checks, returning true, false or null, where null means the result could not
 * be determined. Static helpers group conditions by outcome, describe them with their resolved
 * values, and collect URL keys built from named sources' templates and snapshot properties. JSON
 * keys and log text come from a table decoded once at class load, so the static block must finish
 * before any of this runs.
 */
package com.apptimize;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are built only through parse, since the constructor is private; the constructor stores
 * its arguments as given, without checking that the value's shape fits the value type.
 */
public class TargetingCondition
{
    static final String LOG_TAG;
    /**
     * Maps each operator to the shape its operand takes; typeOf reads it, and an operator missing
     * from it gets ValueType.UNKNOWN, which makes evaluate return null.
     */
    private static final Map<Operator, ValueType> OPERATOR_TYPES;
    /**
     * Compiled once from decoded text and reused by every compareVersions call; each match it
     * finds must parse as an int.
     */
    private static final Pattern VERSION_PATTERN;
    /**
     * The environment given to parse; the same one is passed to every nested condition and to any
     * DerivedSource.
     */
    private Environment environment;
    private ValueType valueType;
    /**
     * Supplies the left-hand value at evaluation time; when the JSON named no source this is null,
     * and single, list and set checks then return null.
     */
    private ValueSource valueSource;
    private Operator operator;
    /**
     * Its runtime shape follows valueType: COMPOUND holds a read-only List of conditions that may
     * contain nulls, LIST a read-only List of strings, numbers and nulls, SET a read-only Set of
     * strings that may hold null, and SINGLE or LOOKUP a String, a Number or null.
     */
    private Object value;
    public static boolean debugEnabled;
    /**
     * Decoded JSON keys and log messages, read by fixed index throughout the class, so entries
     * cannot be reordered without breaking those reads.
     */
    private static final String[] STRINGS;

    static {
        // Encrypted string table, decoded once at class load.
        final String[] encrypted = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", ""
        };
        // Sized to the source table so every fixed index used elsewhere stays in range.
        STRINGS = new String[encrypted.length];
        for (int index = 0; index < encrypted.length; index++) {
            // Each entry is decoded independently, so one entry's content never affects another.
            STRINGS[index] = decode(encrypted[index]);
        }
        // Set after the table so log calls made later in this block already have a tag.
        LOG_TAG = TargetingCondition.class.getSimpleName();
        OPERATOR_TYPES = new HashMap<Operator, ValueType>();
        // SINGLE operators compare one resolved value with one operand; the relational ones also
        // drive version comparison for strings.
        OPERATOR_TYPES.put(Operator.EQUALS, ValueType.SINGLE);
        OPERATOR_TYPES.put(Operator.NOT_EQUALS, ValueType.SINGLE);
        OPERATOR_TYPES.put(Operator.MATCHES, ValueType.SINGLE);
        OPERATOR_TYPES.put(Operator.NOT_MATCHES, ValueType.SINGLE);
        OPERATOR_TYPES.put(Operator.GREATER_THAN, ValueType.SINGLE);
        OPERATOR_TYPES.put(Operator.GREATER_OR_EQUAL, ValueType.SINGLE);
        OPERATOR_TYPES.put(Operator.LESS_THAN, ValueType.SINGLE);
        OPERATOR_TYPES.put(Operator.LESS_OR_EQUAL, ValueType.SINGLE);
        OPERATOR_TYPES.put(Operator.IS_TRUE, ValueType.SINGLE);
        // IN and NOT_IN test membership in an operand list; INTERSECTS compares two sets.
        OPERATOR_TYPES.put(Operator.IN, ValueType.LIST);
        OPERATOR_TYPES.put(Operator.NOT_IN, ValueType.LIST);
        OPERATOR_TYPES.put(Operator.INTERSECTS, ValueType.SET);
        // Compound operators take nested conditions as operands rather than values.
        OPERATOR_TYPES.put(Operator.AND, ValueType.COMPOUND);
        OPERATOR_TYPES.put(Operator.OR, ValueType.COMPOUND);
        OPERATOR_TYPES.put(Operator.NOT, ValueType.COMPOUND);
        // IS_NULL and IS_NOT_NULL are compound because their single operand is a nested condition
        // whose null-ness, not truth, is tested.
        OPERATOR_TYPES.put(Operator.IS_NULL, ValueType.COMPOUND);
        OPERATOR_TYPES.put(Operator.IS_NOT_NULL, ValueType.COMPOUND);
        // LOOKUP operators treat the operand as a key checked against the session, or, for the
        // operator pair, as an operator name.
        OPERATOR_TYPES.put(Operator.NOT_EXISTS, ValueType.LOOKUP);
        OPERATOR_TYPES.put(Operator.EXISTS, ValueType.LOOKUP);
        OPERATOR_TYPES.put(Operator.HAS_KEY, ValueType.LOOKUP);
        OPERATOR_TYPES.put(Operator.LACKS_KEY, ValueType.LOOKUP);
        OPERATOR_TYPES.put(Operator.VALID_OPERATOR, ValueType.LOOKUP);
        OPERATOR_TYPES.put(Operator.INVALID_OPERATOR, ValueType.LOOKUP);
        // Built after decode is usable and before any instance exists, so compareVersions never
        // sees a null pattern.
        VERSION_PATTERN = Pattern.compile(decode(""));
    }

    /**
     * XORs each character with one of five fixed keys chosen by its position modulo 5, so the key
     * sequence repeats every five characters; because XOR undoes itself, the same routine both
     * encodes and decodes. The result is interned so equal decoded strings share one instance.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    // The indices of the keys that parse reads each kind of source from
    static final int LITERAL = 36;
    static final int VARIABLE = 40;
    static final int EVENT = 39;
    static final int DERIVED = 41;
    static final int NAMED = 45;

    /**
     * Gives package code the decoded key at an index, normally one of the constants above.
     */
    static String sourceKey(final int index) {
        return STRINGS[index];
    }

    private TargetingCondition(final ValueType valueType, final ValueSource valueSource, final Operator operator, final Object value, final Environment environment) {
        this.valueType = valueType;
        this.valueSource = valueSource;
        this.operator = operator;
        this.value = value;
        this.environment = environment;
    }
    
    /**
     * Builds one condition from a JSON object. Source keys are checked in a fixed order and each
     * one found replaces the earlier choice, so with several present the last checked wins: named
     * over derived over event over variable over literal. The operator decides the value type, and
     * the type decides which key the operand is read from and how. A JSONException is rethrown
     * unchecked, so callers see it without a throws clause.
     */
    public static TargetingCondition parse(final JSONObject json, final Environment environment) {
        try {
            ValueSource valueSource = null;
            final String literal = json.optString(STRINGS[LITERAL], null);
            if (literal != null) {
                valueSource = new LiteralSource(literal);
            }
            final String variable = json.optString(STRINGS[VARIABLE], null);
            if (variable != null) {
                valueSource = new VariableSource(variable);
            }
            final String event = json.optString(STRINGS[EVENT], null);
            if (event != null) {
                valueSource = new EventValueSource(event);
            }
            final String derived = json.optString(STRINGS[DERIVED], null);
            if (derived != null) {
                valueSource = new DerivedSource(derived, environment);
            }
            final String named = json.optString(STRINGS[NAMED], null);
            if (named != null) {
                valueSource = new NamedSource(named);
            }
            final Operator operator = parseOperator(json.optString(STRINGS[43]));
            final ValueType valueType = typeOf(operator);
            Object value;
            // Compound operands are parsed recursively with the same environment, so a whole tree
            // is built in one call.
            if (valueType == ValueType.COMPOUND) {
                final JSONArray array = json.optJSONArray(STRINGS[48]);
                if (array == null) {
                    value = null;
                }
                else {
                    final List<TargetingCondition> list = new ArrayList<TargetingCondition>();
                    for (int i = 0; i != array.length(); ++i) {
                        try {
                            list.add(parse(array.getJSONObject(i), environment));
                        }
                        catch (final Exception ex) {
                            list.add(null);
                        }
                    }
                    // Stored read-only so the operand list cannot be changed through the value
                    // field after parsing.
                    value = Collections.unmodifiableList(list);
                }
            }
            else if (valueType == ValueType.LIST) {
                final JSONArray items = json.optJSONArray(STRINGS[42]);
                if (items == null) {
                    value = null;
                }
                else {
                    // Strings and numbers are kept as read; JSON nulls and any other type, such as
                    // objects, arrays or booleans, become null entries that evaluateList treats as
                    // undetermined.
                    final List<Object> values = new ArrayList<Object>();
                    for (int j = 0; j != items.length(); ++j) {
                        if (items.isNull(j)) {
                            values.add(null);
                            continue;
                        }
                        final Object item = items.get(j);
                        if (item instanceof String || item instanceof Number) {
                            values.add(items.get(j));
                        }
                        else {
                            values.add(null);
                        }
                    }
                    value = Collections.unmodifiableList(values);
                }
            }
            else if (valueType == ValueType.SET && operator == Operator.INTERSECTS) {
                final JSONArray items = json.optJSONArray(STRINGS[47]);
                if (items == null) {
                    value = null;
                }
                else {
                    // Numbers are stored in their toString form, so 5 becomes "5"; any other
                    // non-string becomes a null member, and duplicates collapse because this is a
                    // set.
                    final Set<String> set = new HashSet<String>();
                    for (int k = 0; k != items.length(); ++k) {
                        if (items.isNull(k)) {
                            set.add(null);
                            continue;
                        }
                        final Object item = items.get(k);
                        if (item instanceof String) {
                            set.add((String) items.get(k));
                        }
                        else if (item instanceof Integer || item instanceof Number) {
                            set.add(items.get(k).toString());
                        }
                        else {
                            set.add(null);
                        }
                    }
                    value = Collections.unmodifiableSet(set);
                }
            }
            else if (valueType == ValueType.SINGLE || valueType == ValueType.LOOKUP) {
                // If the key checked here is absent or JSON null the operand is null; otherwise
                // the value read must be a string or number, and anything else also becomes null.
                if (json.isNull(STRINGS[46])) {
                    value = null;
                }
                else {
                    value = json.get(STRINGS[44]);
                    if (!(value instanceof String) && !(value instanceof Number)) {
                        value = null;
                    }
                }
            }
            else {
                // An operator without a known type is kept, not rejected: the raw operand is
                // stored as read, and evaluate later returns null for such a condition.
                SdkLog.info(LOG_TAG, STRINGS[38]);
                value = json.opt(STRINGS[35]);
            }
            // Only the literal, variable and derived keys are counted; if two or more are present
            // the condition is rejected, after the operand has already been read.
            if (NonNullCounter.count(literal, variable, derived) > 1) {
                throw new JSONException(STRINGS[37]);
            }
            return new TargetingCondition(valueType, valueSource, operator, value, environment);
        }
        catch (final JSONException ex) {
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * Lets the source write its own fields first, then adds the operator name; the operand goes
     * under a key chosen by the value type and is left out entirely when null.
     */
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            if (this.valueSource != null) {
                this.valueSource.toJson(json);
            }
            json.put(STRINGS[1], operatorName(this.operator));
            if (this.value == null) {
                return json;
            }
            if (this.valueType == ValueType.COMPOUND) {
                final JSONArray array = new JSONArray();
                // Nested conditions are serialized recursively, keeping the order and placeholders
                // parse produced.
                for (final TargetingCondition targetingCondition : (List<TargetingCondition>) this.value) {
                    if (targetingCondition == null) {
                        array.put(JSONObject.NULL);
                    }
                    else {
                        array.put(targetingCondition.toJson());
                    }
                }
                json.put(STRINGS[3], array);
                return json;
            }
            if (this.valueType == ValueType.LIST) {
                final JSONArray items = new JSONArray();
                for (final Object element : (List<?>) this.value) {
                    items.put(element);
                }
                json.put(STRINGS[4], items);
                return json;
            }
            if (this.valueType == ValueType.SET) {
                final JSONArray items = new JSONArray();
                for (final Object element : (Set<?>) this.value) {
                    items.put(element);
                }
                json.put(STRINGS[2], items);
                return json;
            }
            // SINGLE, LOOKUP and UNKNOWN operands all reach this plain put.
            json.put(STRINGS[0], this.value);
            return json;
        }
        catch (final JSONException ex) {
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * Serializes each condition in list order; the list itself is not changed.
     */
    public static JSONArray toJsonArray(final List<TargetingCondition> list) {
        final JSONArray array = new JSONArray();
        for (final TargetingCondition targetingCondition : list) {
            array.put(targetingCondition.toJson());
        }
        return array;
    }
    
    /**
     * Returns null for every type except SINGLE and LIST. Otherwise adds the value the source
     * resolves to now; with no source the value is null, and org.json's put removes a key given
     * null, so the entry is left out. Resolving can call the source's fallback as a side effect.
     */
    public JSONObject describe(final SettingsSnapshot settingsSnapshot) {
        if (this.valueType != ValueType.SINGLE && this.valueType != ValueType.LIST) {
            return null;
        }
        final JSONObject json = this.toJson();
        try {
            json.put(STRINGS[80], this.valueSource == null ? null : this.resolveValue(settingsSnapshot));
        }
        catch (final JSONException ex) {
            throw sneakyThrow(ex);
        }
        return json;
    }
    
    /**
     * Keeps only conditions that evaluate to exactly true; false and null results are both
     * excluded.
     */
    public static Set<TargetingCondition> matchingConditions(final List<TargetingCondition> list, final SettingsSnapshot settingsSnapshot) {
        final Set<TargetingCondition> set = new HashSet<TargetingCondition>();
        for (final TargetingCondition targetingCondition : list) {
            final Boolean result = targetingCondition.evaluate(settingsSnapshot);
            if (result != null && result) {
                set.add(targetingCondition);
            }
        }
        return set;
    }
    
    /**
     * The complement of matchingConditions, so it includes undetermined conditions; for results
     * true, false and null, the first goes to matchingConditions and the other two come back here.
     * Each condition is evaluated again through that call.
     */
    public static Set<TargetingCondition> nonMatchingConditions(final List<TargetingCondition> list, final SettingsSnapshot settingsSnapshot) {
        final Set<TargetingCondition> set = new HashSet<TargetingCondition>(list);
        set.removeAll(matchingConditions(list, settingsSnapshot));
        return set;
    }
    
    /**
     * Conditions whose describe returns null, every type but SINGLE and LIST, are skipped, so the
     * array can be shorter than the collection.
     */
    public static JSONArray describeAll(final Collection<TargetingCondition> collection, final SettingsSnapshot settingsSnapshot) {
        final JSONArray array = new JSONArray();
        for (final TargetingCondition targetingCondition : collection) {
            final JSONObject description = targetingCondition.describe(settingsSnapshot);
            if (description != null) {
                array.put(description);
            }
        }
        return array;
    }
    
    /**
     * Three-valued: true or false when the condition can be decided, and null when the type is
     * unknown, the source or operand is missing, or a comparison is unsupported.
     */
    public Boolean evaluate(final SettingsSnapshot settingsSnapshot) {
        if (this.valueType == ValueType.UNKNOWN) {
            SdkLog.info(LOG_TAG, STRINGS[79]);
            return null;
        }
        if (this.valueType == ValueType.SINGLE || this.valueType == ValueType.LIST || this.valueType == ValueType.SET) {
            if (this.valueSource == null) {
                SdkLog.warningRelease(LOG_TAG, STRINGS[78]);
                return null;
            }
            // Asked of the source before resolving, and passed down so string comparisons in
            // single and list checks use version ordering instead of text equality.
            final boolean compareAsVersions = this.valueSource.comparesAsVersion(settingsSnapshot);
            final Object resolved = this.resolveValue(settingsSnapshot);
            // A missing resolved value stops evaluation here, so the single, list and set checks
            // never receive null from this path.
            if (resolved == null) {
                return null;
            }
            if (this.valueType == ValueType.SINGLE) {
                return this.evaluateSingle(resolved, compareAsVersions);
            }
            if (this.valueType == ValueType.LIST) {
                return this.evaluateList(resolved, compareAsVersions);
            }
            if (this.valueType == ValueType.SET) {
                return this.evaluateSet(resolved);
            }
            return false;
        }
        if (this.valueType == ValueType.COMPOUND) {
            return this.evaluateCompound(settingsSnapshot);
        }
        if (this.valueType == ValueType.LOOKUP) {
            // Lookup checks test the operand key against the snapshot's session and never use the
            // value source.
            return this.evaluateAgainst(settingsSnapshot.getSession());
        }
        SdkLog.error(LOG_TAG, STRINGS[77] + this.valueType);
        return null;
    }
    
    /**
     * Guards against being reached for another type, then defers all coercion and comparison to
     * compareValues.
     */
    private Boolean evaluateSingle(final Object resolved, final boolean compareAsVersions) {
        if (this.valueType != ValueType.SINGLE) {
            throw new IllegalStateException();
        }
        if (resolved == null) {
            SdkLog.info(LOG_TAG, STRINGS[5]);
            return null;
        }
        return compareValues(resolved, this.operator, this.value, compareAsVersions);
    }
    
    /**
     * Coerces across string and number before comparing, then compares by the actual value's type.
     * For actual 42 and operand "42.0" the operand becomes 42.0 and EQUALS gives true; for operand
     * "abc" parsing fails, the operand stays a string, and the number branch logs a type mismatch
     * and returns null.
     */
    private static Boolean compareValues(Object actual, final Operator operator, Object value, final boolean compareAsVersions) {
        if (actual == null) {
            return null;
        }
        if (actual instanceof Number && value instanceof String) {
            try {
                value = Double.valueOf((String) value);
            }
            catch (final NumberFormatException ex) {}
        }
        // For actual "7" and operand 10 the actual becomes 7.0 and LESS_THAN gives true; an
        // unparsable actual stays a string and the string branch then rejects the numeric operand
        // with null.
        if (actual instanceof String && value instanceof Number) {
            try {
                actual = Double.valueOf((String) actual);
            }
            catch (final NumberFormatException ex) {}
        }
        if (actual instanceof String) {
            if (value == null) {
                SdkLog.warning(LOG_TAG, STRINGS[58]);
                return null;
            }
            if (!(value instanceof String)) {
                SdkLog.warning(LOG_TAG, STRINGS[59] + value + STRINGS[61] + value.getClass() + STRINGS[56]);
                return null;
            }
            return compareStrings((String) actual, operator, (String) value, compareAsVersions);
        }
        if (actual instanceof Number) {
            if (value == null) {
                SdkLog.warning(LOG_TAG, STRINGS[60]);
                return null;
            }
            if (!(value instanceof Number)) {
                SdkLog.warning(LOG_TAG, STRINGS[52] + value + STRINGS[51] + value.getClass() + STRINGS[55]);
                return null;
            }
            return compareNumbers(((Number) actual).doubleValue(), operator, ((Number) value).doubleValue());
        }
        // A boolean with IS_TRUE and no operand yields the boolean itself; otherwise the operand
        // must be one of two table strings, mapped to true and false below, and compareBooleans
        // then supports only EQUALS.
        if (actual instanceof Boolean && value == null && operator == Operator.IS_TRUE) {
            return (Boolean) actual;
        }
        // Actual values of any other type, neither string, number nor boolean, cannot be compared
        // and give null.
        if (!(actual instanceof Boolean)) {
            return null;
        }
        if (!(value instanceof String)) {
            return null;
        }
        if (value.equals(STRINGS[54])) {
            value = true;
        }
        else if (value.equals(STRINGS[57])) {
            value = false;
        }
        else {
            SdkLog.warning(LOG_TAG, STRINGS[53] + value);
            return null;
        }
        return compareBooleans(((Boolean) actual).booleanValue(), operator, ((Boolean) value).booleanValue());
    }
    
    /**
     * Only EQUALS is supported; every other operator logs a warning and gives null.
     */
    private static Boolean compareBooleans(final boolean actual, final Operator operator, final boolean expected) {
        SdkLog.verboseRelease(LOG_TAG, STRINGS[72] + operatorName(operator) + STRINGS[70] + actual + STRINGS[69] + expected);
        if (operator != Operator.EQUALS) {
            SdkLog.warning(LOG_TAG, STRINGS[71] + operator);
            return null;
        }
        return actual == expected;
    }
    
    /**
     * Compares with a tolerance of 1.0E-8 so float rounding does not flip results. For actual 0.1
     * + 0.2, which is 0.30000000000000004, and expected 0.3, the difference is about 5.5E-17, so
     * EQUALS and LESS_OR_EQUAL are true and GREATER_THAN is false. Any other operator gives null.
     */
    private static Boolean compareNumbers(final double actual, final Operator operator, final double expected) {
        SdkLog.verboseRelease(LOG_TAG, STRINGS[29] + operatorName(operator) + STRINGS[31] + actual + STRINGS[30] + expected);
        final double difference = actual - expected;
        final double epsilon = 1.0E-8;
        if (operator == Operator.EQUALS) {
            return Math.abs(difference) < epsilon;
        }
        if (operator == Operator.NOT_EQUALS) {
            return Math.abs(difference) > epsilon;
        }
        if (operator == Operator.GREATER_THAN) {
            return difference > epsilon;
        }
        if (operator == Operator.GREATER_OR_EQUAL) {
            return difference > -epsilon;
        }
        if (operator == Operator.LESS_THAN) {
            return difference < -epsilon;
        }
        if (operator == Operator.LESS_OR_EQUAL) {
            return difference < epsilon;
        }
        return null;
    }
    
    /**
     * The regex operators ignore compareAsVersions. Without version mode only EQUALS and
     * NOT_EQUALS work, compared case-insensitively, so "ABC" equals "abc", while "b" GREATER_THAN
     * "a" gives null.
     */
    private static Boolean compareStrings(final String actual, final Operator operator, final String expected, final boolean compareAsVersions) {
        SdkLog.verboseRelease(LOG_TAG, STRINGS[66] + operatorName(operator) + STRINGS[68] + actual + STRINGS[65] + expected);
        if (operator == Operator.MATCHES) {
            return matchesRegex(actual, expected);
        }
        if (operator == Operator.NOT_MATCHES) {
            final Boolean matchesRegex = matchesRegex(actual, expected);
            if (matchesRegex == null) {
                return null;
            }
            return !matchesRegex;
        }
        if (!compareAsVersions) {
            if (operator == Operator.EQUALS) {
                return actual.toLowerCase().equals(expected.toLowerCase());
            }
            if (operator == Operator.NOT_EQUALS) {
                return !actual.toLowerCase().equals(expected.toLowerCase());
            }
            return null;
        }
        // In version mode the text is split into numeric parts; a part that is not an int or
        // overflows it throws NumberFormatException, which is caught below and gives null.
        try {
            if (operator == Operator.EQUALS) {
                return compareVersions(actual, expected) == 0;
            }
            if (operator == Operator.NOT_EQUALS) {
                return compareVersions(actual, expected) != 0;
            }
            if (operator == Operator.GREATER_THAN) {
                return compareVersions(actual, expected) > 0;
            }
            if (operator == Operator.GREATER_OR_EQUAL) {
                return compareVersions(actual, expected) >= 0;
            }
            if (operator == Operator.LESS_THAN) {
                return compareVersions(actual, expected) < 0;
            }
            if (operator == Operator.LESS_OR_EQUAL) {
                return compareVersions(actual, expected) <= 0;
            }
            return null;
        }
        catch (final NumberFormatException ex) {
            SdkLog.error(LOG_TAG, STRINGS[67], ex);
            return null;
        }
    }
    
    /**
     * Matches the whole text, case-insensitively, compiling the pattern on every call. For text
     * "Pixel 7", pattern "pixel.*" gives true but "pixel" gives false, since matches needs the
     * entire text. An invalid pattern gives null, so NOT_MATCHES then also gives null rather than
     * true.
     */
    private static Boolean matchesRegex(final String text, final String regex) {
        try {
            return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text).matches();
        }
        catch (final PatternSyntaxException ex) {
            SdkLog.errorRelease(LOG_TAG, STRINGS[64] + regex);
            return null;
        }
    }
    
    /**
     * Walks compound operands recursively, skipping null placeholders; every other condition adds
     * at most one key, and only a non-empty key built from a named source.
     */
    private void collectKeys(final Set<String> set, final SettingsSnapshot settingsSnapshot) {
        if (this.value != null && this.valueType == ValueType.COMPOUND) {
            for (final TargetingCondition targetingCondition : (List<TargetingCondition>) this.value) {
                // Operands that failed to parse are stored as null.
                if (targetingCondition != null) {
                    targetingCondition.collectKeys(set, settingsSnapshot);
                }
            }
            return;
        }
        final String key = this.resolveKey(settingsSnapshot);
        if (key == null || "".compareTo(key) == 0) {
            return;
        }
        set.add(key);
    }
    
    /**
     * Only a NamedSource yields a key. A null name, or a name with no URL template in the server
     * settings, throws ConfigException unchecked, which aborts the whole collectKeyNames call. A
     * null result means a placeholder had no matching property.
     */
    private String resolveKey(final SettingsSnapshot settingsSnapshot) {
        String urlTemplate = null;
        if (!(this.valueSource instanceof NamedSource)) {
            return null;
        }
        final String named = ((NamedSource) this.valueSource).name;
        if (named != null) {
            urlTemplate = (String) settingsSnapshot.getServerSettings().getUrlTemplates().get(named);
        }
        if (urlTemplate == null) {
            throw sneakyThrow(new ConfigException(STRINGS[25]));
        }
        return buildUrl(urlTemplate, settingsSnapshot.getProperties(), settingsSnapshot.getLevel());
    }
    
    /**
     * Fills the template's placeholders from the properties, giving null if any is missing, then
     * appends the level as a query parameter. A malformed result raises MalformedURLException, an
     * IOException, which is rethrown unchecked.
     */
    public static String buildUrl(final String template, final Map<String, Object> properties, final int level) {
        final String substituted = substitutePlaceholders(template, properties);
        if (substituted == null) {
            return null;
        }
        try {
            return appendQuery(new URL(substituted), STRINGS[26], Integer.toString(level)).toString();
        }
        catch (final IOException ex) {
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * Group 1 of each match names a property; a single missing property makes the whole result
     * null. Values are URL-encoded by their toString using the table's charset name, and an
     * unsupported charset name surfaces as an unchecked IOException.
     */
    static String substitutePlaceholders(final String template, final Map<String, Object> properties) {
        try {
            String result = template;
            final Pattern pattern = Pattern.compile(STRINGS[28]);
            Matcher matcher = pattern.matcher(result);
            while (matcher.find()) {
                final Object value = properties.get(matcher.group(1));
                if (value == null) {
                    return null;
                }
                final String encoded = URLEncoder.encode(value.toString(), STRINGS[27]);
                // URLEncoder output never contains $ or backslash, so the encoded value is safe as
                // a replaceFirst replacement, where those characters would otherwise act as group
                // references and escapes.
                result = matcher.replaceFirst(encoded);
                // Continue searching after the inserted text.
                final int regionStart = matcher.start(0) + encoded.length();
                // A new matcher is needed because result is a new string; limiting its region to
                // the text after the insertion keeps an inserted value from being scanned again
                // even if it matches the pattern.
                matcher = pattern.matcher(result);
                matcher.region(regionStart, result.length());
            }
            return result;
        }
        catch (final IOException ex) {
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * Encodes both name and value with the table's charset names and builds a new URL from the
     * original's string form plus the suffix, leaving the given URL unchanged.
     */
    static URL appendQuery(final URL url, final String name, final String value) {
        try {
            final String query = url.getQuery();
            final String separator = query != null && query.length() != 0 ? "" : "";
            final String suffix = separator + URLEncoder.encode(name.toString(), STRINGS[50]) + "" + URLEncoder.encode(value.toString(), STRINGS[49]);
            return new URL(url.toString() + suffix);
        }
        catch (final IOException ex) {
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * Returns a fresh set, so keys repeated across nested conditions appear once; the
     * ConfigException from resolveKey can escape from here.
     */
    public Set<String> collectKeyNames(final SettingsSnapshot settingsSnapshot) {
        final HashSet<String> set = new HashSet<String>();
        this.collectKeys(set, settingsSnapshot);
        return set;
    }
    
    /**
     * Compares numeric parts left to right, treating a missing part as 0. Parts 1.2 and 1.2.0 are
     * equal; 1.10 against 1.9 gives 1 because 10 > 9 numerically, not as text; 2 against 10 gives
     * -1.
     */
    static int compareVersions(final String left, final String right) {
        final Matcher leftMatcher = VERSION_PATTERN.matcher(left);
        final Matcher rightMatcher = VERSION_PATTERN.matcher(right);
        boolean leftFound = true;
        boolean rightFound = true;
        // Runs until both strings run out of parts; on that last pass both parts are 0, so it
        // falls through to return 0.
        while (leftFound || rightFound) {
            int leftPart = 0;
            leftFound = leftMatcher.find();
            if (leftFound) {
                leftPart = Integer.parseInt(leftMatcher.group());
            }
            int rightPart = 0;
            rightFound = rightMatcher.find();
            if (rightFound) {
                rightPart = Integer.parseInt(rightMatcher.group());
            }
            if (leftPart < rightPart) {
                return -1;
            }
            if (leftPart > rightPart) {
                return 1;
            }
        }
        return 0;
    }
    
    /**
     * Tests whether the resolved value equals any list entry, first by equals and then by
     * compareValues with EQUALS, so "5" can match 5 and version mode applies.
     */
    private Boolean evaluateList(final Object resolved, final boolean compareAsVersions) {
        if (this.valueType != ValueType.LIST) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        final List<?> list = (List<?>) this.value;
        if (resolved == null) {
            SdkLog.info(LOG_TAG, STRINGS[17]);
            return null;
        }
        SdkLog.verboseRelease(LOG_TAG, STRINGS[19] + operatorName(this.operator) + STRINGS[18] + resolved + STRINGS[20] + list);
        // Stays FALSE only if every entry was compared and none matched; null records that some
        // entry could not be compared.
        Boolean matched = Boolean.FALSE;
        for (final Object next : list) {
            if (next == null) {
                // An undetermined entry makes the result unknown but scanning goes on, since a
                // later match still decides it. For resolved "a", [null, "a"] gives true for IN,
                // while ["b", null] gives null for both IN and NOT_IN.
                matched = null;
                SdkLog.verboseRelease(LOG_TAG, STRINGS[16] + resolved + STRINGS[15]);
                continue;
            }
            if (resolved.equals(next)) {
                matched = Boolean.TRUE;
                SdkLog.verboseRelease(LOG_TAG, STRINGS[14] + resolved + STRINGS[21] + next);
                break;
            }
            final Boolean equal = compareValues(resolved, Operator.EQUALS, next, compareAsVersions);
            if (equal == null) {
                matched = null;
                continue;
            }
            if (equal) {
                matched = Boolean.TRUE;
                break;
            }
        }
        if (matched == null) {
            return null;
        }
        // NOT_IN is the negation of a decided membership result; an undetermined result stays
        // null.
        if (this.operator == Operator.NOT_IN) {
            return !matched;
        }
        if (this.operator == Operator.IN) {
            return matched;
        }
        return null;
    }
    
    /**
     * True when the operand set and the resolved set share any member, null included; resolved is
     * cast to Set, so the source must yield one. {"a","b"} against {"b","c"} gives true, and an
     * empty operand set always gives false.
     */
    private Boolean evaluateSet(final Object resolved) {
        if (this.valueType != ValueType.SET) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        final Set<?> set = (Set<?>) this.value;
        if (resolved == null) {
            SdkLog.info(LOG_TAG, STRINGS[8]);
            return null;
        }
        SdkLog.verboseRelease(LOG_TAG, STRINGS[7] + operatorName(this.operator) + STRINGS[6] + resolved + STRINGS[9] + set);
        final Set<?> resolvedSet = (Set<?>) resolved;
        final HashSet<Object> common = new HashSet<Object>(set);
        common.retainAll(resolvedSet);
        return new Boolean(!common.isEmpty());
    }
    
    /**
     * An empty operand list is undetermined and gives null, whatever the operator.
     */
    private Boolean evaluateCompound(final SettingsSnapshot settingsSnapshot) {
        if (this.valueType != ValueType.COMPOUND) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        final List<TargetingCondition> list = (List<TargetingCondition>) this.value;
        if (list.size() < 1) {
            SdkLog.debugRelease(LOG_TAG, STRINGS[74]);
            return null;
        }
        // A false operand decides AND at once; otherwise any placeholder or undetermined operand
        // makes the result null. [true, null, false] gives false, [true, null] gives null, [true,
        // true] gives true.
        if (this.operator == Operator.AND) {
            Boolean result = Boolean.TRUE;
            for (final TargetingCondition targetingCondition : list) {
                if (targetingCondition == null) {
                    result = null;
                    continue;
                }
                final Boolean operandResult = targetingCondition.evaluate(settingsSnapshot);
                if (operandResult == null) {
                    result = null;
                    continue;
                }
                if (!operandResult) {
                    return Boolean.FALSE;
                }
            }
            return result;
        }
        // Mirrors AND: a true operand decides OR at once, and null results only matter when no
        // operand is true.
        if (this.operator == Operator.OR) {
            Boolean result = Boolean.FALSE;
            for (final TargetingCondition targetingCondition : list) {
                if (targetingCondition == null) {
                    result = null;
                    continue;
                }
                final Boolean operandResult = targetingCondition.evaluate(settingsSnapshot);
                if (operandResult == null) {
                    result = null;
                    continue;
                }
                if (operandResult) {
                    return Boolean.TRUE;
                }
            }
            return result;
        }
        // NOT needs exactly one operand and passes null through, so an undetermined operand stays
        // undetermined.
        if (this.operator == Operator.NOT) {
            if (list.size() != 1) {
                SdkLog.error(LOG_TAG, STRINGS[73]);
                return null;
            }
            final TargetingCondition targetingCondition = list.get(0);
            if (targetingCondition == null) {
                return null;
            }
            final Boolean operandResult = targetingCondition.evaluate(settingsSnapshot);
            if (operandResult == null) {
                return null;
            }
            return !operandResult;
        }
        // Only IS_NULL and IS_NOT_NULL remain among compound operators; any other gives null.
        if (this.operator != Operator.IS_NULL && this.operator != Operator.IS_NOT_NULL) {
            return null;
        }
        if (list.size() != 1) {
            SdkLog.error(LOG_TAG, STRINGS[75] + operatorName(this.operator) + STRINGS[76]);
            return null;
        }
        final TargetingCondition targetingCondition = list.get(0);
        // A placeholder or an undetermined operand counts as null; an operand that evaluates to
        // false is still non-null, so IS_NULL gives false and IS_NOT_NULL gives true.
        if (targetingCondition == null) {
            return this.operator == Operator.IS_NULL;
        }
        final Boolean operandResult = targetingCondition.evaluate(settingsSnapshot);
        if (operandResult == null) {
            return this.operator == Operator.IS_NULL;
        }
        return this.operator != Operator.IS_NULL;
    }
    
    /**
     * The operand must be a string key; VALID_OPERATOR and INVALID_OPERATOR only check whether
     * that string parses as an operator and ignore the lookup. With a null or numeric operand the
     * negative operators give true and the positive ones false.
     */
    private Boolean evaluateAgainst(final ValueLookup valueLookup) {
        if (this.value != null && this.value instanceof String) {
            if (this.operator == Operator.NOT_EXISTS) {
                return lookupValue((String) this.value, valueLookup) == null;
            }
            if (this.operator == Operator.EXISTS) {
                return lookupValue((String) this.value, valueLookup) != null;
            }
            if (this.operator == Operator.HAS_KEY) {
                return hasValue((String) this.value, valueLookup);
            }
            if (this.operator == Operator.LACKS_KEY) {
                return !hasValue((String) this.value, valueLookup);
            }
            if (this.operator == Operator.VALID_OPERATOR) {
                return parseOperator((String) this.value) != Operator.UNKNOWN;
            }
            if (this.operator == Operator.INVALID_OPERATOR) {
                return parseOperator((String) this.value) == Operator.UNKNOWN;
            }
            SdkLog.warning(LOG_TAG, STRINGS[23] + operatorName(this.operator));
            return null;
        }
        if (this.operator == Operator.NOT_EXISTS || this.operator == Operator.LACKS_KEY || this.operator == Operator.INVALID_OPERATOR) {
            return Boolean.TRUE;
        }
        if (this.operator == Operator.EXISTS || this.operator == Operator.HAS_KEY || this.operator == Operator.VALID_OPERATOR) {
            return Boolean.FALSE;
        }
        SdkLog.warning(LOG_TAG, STRINGS[22] + operatorName(this.operator));
        return null;
    }
    
    /**
     * Callers must check valueSource is non-null first, as evaluate and describe do. A null lookup
     * triggers the source's fallback, but null is still returned.
     */
    private Object resolveValue(final SettingsSnapshot settingsSnapshot) {
        if (this.valueType != ValueType.SINGLE && this.valueType != ValueType.LIST && this.valueType != ValueType.SET) {
            throw new IllegalStateException(STRINGS[24]);
        }
        final Object resolved = this.valueSource.lookup(settingsSnapshot);
        if (resolved == null) {
            this.valueSource.fallback();
        }
        return resolved;
    }
    
    /**
     * Checks presence before reading, so a missing key and a key holding null both give null,
     * which EXISTS treats as absent. A RuntimeException from the read is logged and also turned
     * into null.
     */
    private static Object lookupValue(final String key, final ValueLookup valueLookup) {
        if (!hasValue(key, valueLookup)) {
            return null;
        }
        try {
            final Object value = valueLookup.get(key);
            if (value == null) {
                SdkLog.debugRelease(LOG_TAG, STRINGS[34] + key);
            }
            return value;
        }
        catch (final RuntimeException ex) {
            SdkLog.error(LOG_TAG, STRINGS[33] + key, ex);
            SdkLog.debugRelease(LOG_TAG, STRINGS[32] + key);
            return null;
        }
    }
    
    /**
     * Logs each missing key so lookups that fail can be traced in debug output.
     */
    private static boolean hasValue(final String key, final ValueLookup valueLookup) {
        final boolean has = valueLookup.has(key);
        if (!has) {
            SdkLog.debugRelease(LOG_TAG, STRINGS[82] + key + STRINGS[81]);
        }
        return has;
    }
    
    /**
     * Returns whatever Operator.fromString gives, logging when that is UNKNOWN; callers such as
     * evaluateAgainst compare against UNKNOWN themselves.
     */
    static Operator parseOperator(final String name) {
        final Operator operator = Operator.fromString(name);
        if (operator == Operator.UNKNOWN) {
            SdkLog.warningRelease(LOG_TAG, STRINGS[13] + name + STRINGS[12]);
        }
        return operator;
    }
    
    /**
     * Warns on UNKNOWN but still returns its toString, so serialization never fails on an unknown
     * operator.
     */
    static String operatorName(final Operator operator) {
        if (operator == Operator.UNKNOWN) {
            SdkLog.warning(LOG_TAG, STRINGS[11] + operator + STRINGS[10]);
        }
        return operator.toString();
    }
    
    /**
     * Operators missing from the table, including UNKNOWN, get ValueType.UNKNOWN with a warning
     * instead of an exception.
     */
    static ValueType typeOf(final Operator operator) {
        if (OPERATOR_TYPES.containsKey(operator)) {
            return OPERATOR_TYPES.get(operator);
        }
        SdkLog.warning(LOG_TAG, STRINGS[62] + operator + STRINGS[63]);
        return ValueType.UNKNOWN;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception propagates
        // unchanged; the RuntimeException return type lets callers write throw sneakyThrow(ex) to
        // satisfy flow analysis.
        throw (T) thrown;
    }
}
