/*
 * Parses and holds a format-4 experiment entry and serves as the root of a tree of its changes,
 * filters, events and variables. fromJsonV4 validates the kind, name, revision and keys, parses
 * the exclusion and inclusion rule lists and the optional child arrays, then hands them to the
 * private constructor; toJson writes the same fields back. Searches such as findVariant,
 * getConditions, collectVariants and collectTargets pass a filter to accepts, which reaches the
 * children through getChildren. Parse failures propagate as the ConfigException or JSONException
 * first raised.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetaDataV4 extends MetaData implements Targeted, TreeNode {

    /**
     * Always 4 for a parsed entry and -1 for one made by the no-argument constructor.
     */
    private final int kind;
    private final String name;
    private final int revision;
    private final List<String> tags;
    private final List<String> keys;
    /**
     * Exclusion rules, returned by getExclusionRules; rules holds the inclusion rules.
     */
    private final ExclusionRuleList layout;
    private final RuleList rules;
    /**
     * Also the entries getInstantUpdates returns, and the first children in getChildren.
     */
    private final List<Change> actions;
    private final List<Filter> filters;
    private final List<Action> events;
    private final List<Variable> variables;

    /**
     * Every reference is null and kind and revision are -1, so getNames and the list getters
     * return null on such an instance.
     */
    public MetaDataV4() {
        this.kind = -1;
        this.name = null;
        this.revision = -1;
        this.tags = null;
        this.keys = null;
        this.layout = null;
        this.rules = null;
        this.actions = null;
        this.filters = null;
        this.events = null;
        this.variables = null;
    }

    private MetaDataV4(int kind, String name, int revision, List<String> tags, List<String> keys, ExclusionRuleList layout, RuleList rules, List<Change> actions, List<Filter> filters, List<Action> events, List<Variable> variables) {
        this.kind = kind;
        this.name = name;
        this.revision = revision;
        // Each list is copied before being wrapped, so later changes to the caller's lists don't
        // show; the two rule lists are kept as given.
        this.tags = Collections.unmodifiableList(new ArrayList(tags));
        this.keys = Collections.unmodifiableList(new ArrayList(keys));
        this.layout = layout;
        this.rules = rules;
        this.actions = Collections.unmodifiableList(new ArrayList(actions));
        this.filters = Collections.unmodifiableList(new ArrayList(filters));
        this.events = Collections.unmodifiableList(new ArrayList(events));
        this.variables = Collections.unmodifiableList(new ArrayList(variables));
    }

    public static MetaDataV4 fromJsonV4(JSONObject json, Environment environment) throws ConfigException {
        try {
            int mode = StylesEvent.mode;
            // Checks run in a fixed order: kind must be 4, then the name must be non-empty, then
            // revision must be an integer; the first failure ends the parse.
            int kind = json.getInt(strings[11]);
            if(kind != 4) {
                throw new ConfigException(strings[18]);
            } else {
                String name = json.getString(strings[13]);
                if(name != null && !"".equals(name)) {
                    int revision = json.getInt(strings[17]);
                    ArrayList tags = new ArrayList();
                    // Tags are optional: without the array the list stays empty.
                    JSONArray tagArray = json.optJSONArray(strings[12]);
                    if(tagArray != null) {
                        for(int index = 0; index != tagArray.length(); ++index) {
                            tags.add(tagArray.getString(index));
                            if(mode != 0) {
                                Flags.toggled = !Flags.toggled;
                                break;
                            }
                        }
                    }

                    ArrayList keys = new ArrayList();
                    // Keys are required: getJSONArray throws when the array is absent.
                    JSONArray keyArray = json.getJSONArray(strings[9]);
                    int keyIndex = 0;

                    // The index moves on only after a valid key, so ["a", ""] adds "a" then throws
                    // ConfigException on the empty one; an empty array skips the loop and fails
                    // the size check.
                    while(keyIndex != keyArray.length()) {
                        String key = keyArray.getString(keyIndex);
                        if(key != null && !"".equals(key)) {
                            keys.add(key);
                            if(mode != 0) {
                                break;
                            }

                            ++keyIndex;
                        } else {
                            throw new ConfigException(strings[16]);
                        }
                    }

                    if(keys.size() == 0) {
                        throw new ConfigException(strings[14]);
                    } else {
                        // Both rule lists are parsed from the whole object and read their own
                        // fields from it.
                        ExclusionRuleList layout = ExclusionRuleList.parseList(json, environment);
                        RuleList rules = RuleList.parseList(json, environment);
                        ArrayList actions = new ArrayList();
                        // Each optional array below becomes an empty list when absent, and its
                        // elements are parsed in order, so one bad element aborts the whole entry.
                        JSONArray actionArray = json.optJSONArray(strings[10]);
                        if(actionArray != null) {
                            for(int index = 0; index != actionArray.length(); ++index) {
                                actions.add(Change.fromJson(actionArray.getJSONObject(index), environment));
                                if(mode != 0) {
                                    break;
                                }
                            }
                        }

                        List filters = new ArrayList();
                        JSONArray filterArray = json.optJSONArray(strings[20]);
                        if(filterArray != null) {
                            for(int index = 0; index != filterArray.length(); ++index) {
                                filters.add(Filter.fromJson(filterArray.getJSONObject(index), environment));
                                if(mode != 0) {
                                    break;
                                }
                            }
                        }

                        List events = new ArrayList();
                        JSONArray eventArray = json.optJSONArray(strings[19]);
                        if(eventArray != null) {
                            for(int index = 0; index != eventArray.length(); ++index) {
                                events.add(Action.fromJson(eventArray.getJSONObject(index), environment));
                                if(mode != 0) {
                                    break;
                                }
                            }
                        }

                        List variables = new ArrayList();
                        JSONArray variableArray = json.optJSONArray(strings[21]);
                        if(variableArray != null) {
                            for(int index = 0; index < variableArray.length(); ++index) {
                                variables.add(Variable.fromJson(variableArray.getJSONObject(index), environment));
                                if(mode != 0) {
                                    break;
                                }
                            }
                        }

                        return new MetaDataV4(kind, name, revision, tags, keys, layout, rules, actions, filters, events, variables);
                    }
                } else {
                    throw new ConfigException(strings[15]);
                }
            }
        } catch (Throwable thrown) {
            // The same throwable, checked or not, leaves this method unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public JSONObject toJson() {
        int mode = StylesEvent.mode;
        // Kind, name, revision, keys and both rule lists are always written; tags and the four
        // child arrays only when non-empty.
        JSONObject json = new JSONObject();
        json.put(strings[7], this.kind);
        json.put(strings[5], this.name);
        json.put(strings[1], this.revision);
        // Skipping an empty array round-trips, since the parser treats an absent optional array as
        // empty.
        if(!this.tags.isEmpty()) {
            JSONArray tagArray = new JSONArray();

            Iterator tagIterator = this.tags.iterator();
            while(tagIterator.hasNext()) {
                tagArray.put(tagIterator.next());
                if(mode != 0) {
                    break;
                }
            }

            json.put(strings[0], tagArray);
        }

        JSONArray keyArray = new JSONArray();

        Iterator iterator = this.keys.iterator();
        while(iterator.hasNext()) {
            keyArray.put(iterator.next());
            if(mode != 0) {
                break;
            }
        }

        json.put(strings[2], keyArray);
        // The rule lists add their own fields to this same object.
        this.layout.writeTo(json);
        this.rules.writeTo(json);
        if(!this.actions.isEmpty()) {
            JSONArray actionArray = new JSONArray();
            iterator = this.actions.iterator();

            while(iterator.hasNext()) {
                Change action = (Change)iterator.next();
                actionArray.put(action.toJson());
                if(mode != 0) {
                    break;
                }
            }

            json.put(strings[6], actionArray);
        }

        if(!this.filters.isEmpty()) {
            JSONArray filterArray = new JSONArray();
            iterator = this.filters.iterator();

            while(iterator.hasNext()) {
                Filter filter = (Filter)iterator.next();
                filterArray.put(filter.toJson());
                if(mode != 0) {
                    break;
                }
            }

            json.put(strings[3], filterArray);
        }

        if(!this.events.isEmpty()) {
            JSONArray eventArray = new JSONArray();
            iterator = this.events.iterator();

            while(iterator.hasNext()) {
                Action event = (Action)iterator.next();
                eventArray.put(event.toJson());
                if(mode != 0) {
                    break;
                }
            }

            json.put(strings[4], eventArray);
        }

        if(!this.variables.isEmpty()) {
            JSONArray variableArray = new JSONArray();
            iterator = this.variables.iterator();

            while(iterator.hasNext()) {
                Variable variable = (Variable)iterator.next();
                variableArray.put(variable.toJson());
                if(mode != 0) {
                    break;
                }
            }

            json.put(strings[8], variableArray);
        }

        return json;
    }

    @Override
    public List<String> getNames() {
        // Already unmodifiable from the constructor, so no wrapper is needed here.
        return this.keys;
    }

    @Override
    public int getRevision() {
        return this.revision;
    }

    @Override
    public List<TargetingCondition> getExclusionRules() {
        return this.layout.getItems();
    }

    @Override
    public List<TargetingCondition> getInclusionRules() {
        return this.rules.getItems();
    }

    public List<Variable> getVariables() {
        return this.variables;
    }

    // The feature flags of the metadata: its variables that hold a boolean
    public Map<String, Boolean> getFlagValues() {
        // A new map each call; for variables a=true, b=3 and c=false it holds a and c only, and
        // with a repeated key the later variable wins.
        Map<String, Boolean> flags = new HashMap<String, Boolean>();
        for (Variable variable : this.variables) {
            if (variable.getValue() instanceof Boolean) {
                flags.put(variable.getKey(), (Boolean) variable.getValue());
            }
        }
        return flags;
    }

    public List<Filter> getFilters() {
        return this.filters;
    }

    public Variant findVariant(long id) {
        // Starts empty, so the method returns null when no node matches; MatchFilter stops the
        // walk at the first node the matcher accepts.
        AtomicReference result = new AtomicReference();
        this.accepts(new MatchFilter(new VariantMatcher(this, id, result)));
        return (Variant)result.get();
    }

    @Override
    public List<Condition> getConditions() {
        // The collector appends to this list while VisitorFilter walks the tree; each call builds
        // a fresh list.
        ArrayList conditions = new ArrayList();
        this.accepts(new VisitorFilter(new StyleCollector(this, conditions)));
        return conditions;
    }

    public List<Action> getEvents() {
        return this.events;
    }

    public List<Variant> collectVariants() {
        ArrayList variants = new ArrayList();
        this.accepts(new VisitorFilter(new VariantCollector(this, variants)));
        return variants;
    }

    @Override
    public List<Target> getTargets() {
        // Same as collectTargets, so targets come from the tree rather than the empty default.
        return collectTargets();
    }

    // The winners and instant updates of the metadata
    public List<InstantUpdate> getInstantUpdates() {
        // A mutable copy typed as InstantUpdate; changing it leaves the stored actions untouched.
        return new ArrayList<InstantUpdate>(this.actions);
    }

    public List<Target> collectTargets() {
        ArrayList targets = new ArrayList();
        this.accepts(new VisitorFilter(new TargetCollector(this, targets)));
        return targets;
    }

    @Override
    public boolean accepts(EventFilter filter) {
        // Passing this picks the filter's MetaDataV4 overload; descending into children is left to
        // the filter, as MatchFilter does.
        return filter.accept(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // Children come in a fixed order, actions, filters, events, variables, which is the order
        // MatchFilter visits them; each call builds a new read-only list.
        ArrayList children = new ArrayList();
        children.addAll(this.actions);
        children.addAll(this.filters);
        children.addAll(this.events);
        children.addAll(this.variables);
        return Collections.unmodifiableList(children);
    }
    /**
     * Twenty-two constants computed once at class initialisation and used only by index, so their
     * order is part of the parsing and writing format.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(String value) {
        // Each character is XORed with a mask chosen by its index mod 5, index 12 taking the
        // third, 46; running the routine again restores the input.
        char[] chars = value.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 29;
                    break;
                case 1:
                    mask = 68;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 48;
                    break;
                default:
                    mask = 16;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable propagates as is; callers write throw so the branch
        // visibly ends there.
        throw (T) thrown;
    }
}
