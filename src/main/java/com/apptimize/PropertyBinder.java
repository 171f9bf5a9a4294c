/*
 * Mirrors one Android view as a node in a tree of lifecycle hooks. Each binder holds its view
 * weakly and derives its ViewState from the parent's state plus a scope built from the view's
 * class and position. It pushes each new state down to child binders, which the factory creates
 * for the children of a ViewGroup. On a new state it fires the state's event actions through the
 * user id setter, keeps the state's rules for pause and resume, and attaches a view listener. It
 * also serialises the subtree to JSON and compares expected property values with the view,
 * scheduling tasks for those that differ.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyBinder implements LifecycleHooks {
    /**
     * Starts as ViewState.empty() and is replaced only in applyState.
     */
    ViewState state;

    /**
     * Set by release. Once true, attach keeps the old parent and position, and clearRemoved skips
     * this binder unless it is called with release true.
     */
    private boolean stopped = false;

    /**
     * Expected property values keyed by binding. The same map is passed to PropertyContext in
     * buildState and is read by applyValuesTo and applyExpectations.
     */
    Map<Bindings<?, ?, ?>, Object> expectedValues;
    /**
     * Each method that needs the view checks for a cleared reference and falls back to an empty
     * state, list or JSON object, or returns.
     */
    private final WeakReference<View> viewRef;
    private Integer position;

    private List<EventRule> rules = new ArrayList<>();
    private List<LifecycleHooks> children;

    final ViewRegistry registry;
    private final ActivityTracker scheduler;
    private final UserIdSetter userIdSetter;
    private final ViewWrapperFactory factory;

    private Lifecycle parent;

    /**
     * Id of the state most recently applied by applyState.
     */
    private Integer stateId = null;

    /**
     * While true, register returns at once. applyExpectations sets it and restores the earlier
     * value in finally, so a nested call leaves the outer value in place.
     */
    boolean notifying = false;
    /**
     * Keys whose register call is in progress; a nested register for the same key returns early.
     */
    private Set<Bindings<?, ?, ?>> pendingKeys = new HashSet<>();

    static final String TAG = PropertyBinder.class.getSimpleName();

    /**
     * Built once at class load. Call sites refer to entries by index, so reordering the array
     * changes the text each site uses.
     */
    private static final String[] STRINGS = {
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    public PropertyBinder(View view, Lifecycle parent, Integer position, ViewWrapperFactory factory) {
        boolean debug = ViewWrapperFactory.debugEnabled;
        this.viewRef = new WeakReference<>(view);
        this.parent = parent;
        this.position = position;
        expectedValues = new HashMap<>();
        this.factory = factory;
        this.registry = factory.getRegistry();
        this.scheduler = factory.getScheduler();
        this.userIdSetter = factory.getUserIdSetter();
        this.children = new ArrayList<>();
        this.state = ViewState.empty();
        if (debug) {
            Flags.toggled = !Flags.toggled;
        }
    }

    @Override
    public void onStart() {
        updateState();
        this.children = collectChildren();
    }

    @Override
    public void attach(Lifecycle newParent, Integer index) {
        if (!stopped) {
            this.parent = newParent;
            this.position = index;
        }

        updateState();
    }

    @Override
    public void release() {
        stopped = true;
    }

    private ViewState buildState() {
        View viewObj = viewRef.get();
        if (viewObj == null) {
            return ViewState.empty();
        }
        final JsonMap scopeJson = buildJsonMap(viewObj);
        // The scope from buildJsonMap is layered onto the parent's current state, so a stale
        // parent state yields a stale child state.
        return parent.getState().derive(scopeJson, new PropertyContext(registry, viewObj, expectedValues));
    }

    @Override
    public void updateState() {
        applyState(buildState());
    }

    private void applyState(ViewState newState) {
        boolean debug = ViewWrapperFactory.debugEnabled;
        // Skipping when both states are empty avoids the log line, the event triggers and the
        // listener attach for a view that never had state.
        if (this.state.isEmpty() && newState.isEmpty()) {
            return;
        }
        // Runs before the assignment below, so the event count logged is the old state's.
        EventLogger.logEvent(STRINGS[10] + position + STRINGS[9] + state.getEvents().size(), viewRef.get());

        // Assigned before the children update, so any child that reads this binder's getState sees
        // the new state.
        this.state = newState;

        for (LifecycleHooks child : children) {
            child.updateState();
            if (debug) {
                break;
            }
        }
        for (FiredEvent event : state.getEvents()) {
            EventLogger.logEvent(STRINGS[8], event);

            userIdSetter.trigger(event.getAction());
            if (debug) {
                break;
            }
        }

        // Rules are replaced wholesale. pause and resume then act only on the rules of the latest
        // state.
        rules = state.getRules();
        attachListeners();

        stateId = newState.getId();
    }

    @Override
    public JSONObject getJson() throws JSONException {
        return toJson();
    }

    protected List<LifecycleHooks> collectChildren() {
        // Returns an empty list when the view is gone or is not a ViewGroup.
        boolean debug = ViewWrapperFactory.debugEnabled;

        List<LifecycleHooks> childHooks = new ArrayList<>();

        View viewObj = viewRef.get();
        if (viewObj == null) {
            return childHooks;
        }

        if (viewObj instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) viewObj;
            int childCount = parentView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Only children the factory reports as not wrapped get a binder, with their index
                // as position. For example, with three children where child 1 is already wrapped,
                // the list holds binders for children 0 and 2 at positions 0 and 2.
                if (factory.isNotWrapped(parentView.getChildAt(i)) || debug) {
                    LifecycleHooks child = factory.wrap(parentView.getChildAt(i), this, i);
                    childHooks.add(child);
                }
                if (debug) {
                    break;
                }
            }
        }
        return childHooks;
    }

    @Override
    public void refreshChildren() {
        boolean debug = ViewWrapperFactory.debugEnabled;

        List<LifecycleHooks> oldChildren = children;

        children = collectChildren();

        Set<Lifecycle> viewDescendants = new HashSet<>();
        collectInto(viewDescendants);
        for (LifecycleHooks child : oldChildren) {
            child.clearRemoved(false, viewDescendants);
            if (debug) {
                break;
            }
        }
    }

    @Override
    public void collectInto(Set<Lifecycle> accumulator) {
        boolean debug = ViewWrapperFactory.debugEnabled;
        for (LifecycleHooks child : children) {
            accumulator.add(child);
            child.collectInto(accumulator);
            if (debug) {
                return;
            }
        }
    }

    private JSONObject toJson() throws JSONException {
        boolean debug = ViewWrapperFactory.debugEnabled;
        // prepareSnapshot runs even when the view is gone and an empty object is returned.
        scheduler.prepareSnapshot();

        View viewObj = viewRef.get();
        if (viewObj == null) {
            return new JSONObject();
        }

        JSONObject viewJson = buildViewJson(viewObj);

        JSONArray jChildren = new JSONArray();
        JSONArray jProps = registry.collectViewData(viewObj);
        // The registry's property entries get their expected values filled in before being
        // attached. An empty list is only logged, not treated as an error.
        applyValuesTo(viewObj, jProps);
        if (jProps.length() == 0) {
            SdkLog.verboseRelease(TAG, STRINGS[3] + viewObj.getClass().getName());
        }

        for (Lifecycle child : children) {
            jChildren.put(child.getJson());
            if (debug) {
                break;
            }
        }

        viewJson.put(STRINGS[2], jChildren);
        viewJson.put(STRINGS[4], jProps);

        return viewJson;
    }

    private void applyValuesTo(View viewObj, JSONArray properties) throws JSONException {
        // For each property entry, the binding is found by the entry's STRINGS[6] field.
        // STRINGS[5] receives the held expected value when there is one, otherwise the entry's own
        // STRINGS[7] value.
        boolean debug = ViewWrapperFactory.debugEnabled;
        for (int i = 0; i < properties.length(); i++) {
            JSONObject property = properties.getJSONObject(i);
            Bindings key = registry.find(viewObj, property.getString(STRINGS[6]));
            Object replacement;
            if (expectedValues.containsKey(key)) {
                replacement = expectedValues.get(key);
                if (debug) {
                    replacement = property.get(STRINGS[7]);
                }
            } else {
                replacement = property.get(STRINGS[7]);
            }
            property.put(STRINGS[5], replacement);
            if (debug) {
                break;
            }
        }
    }

    @Override
    public ViewState getState() {
        return state;
    }

    @Override
    public List<JsonMap> collectScopes() {
        View viewObj = viewRef.get();
        if (viewObj == null) {
            return new ArrayList<>();
        }

        List<JsonMap> parentScopes = parent.collectScopes();

        parentScopes.add(buildJsonMap(viewObj));
        return parentScopes;
    }

    protected JsonMap buildJsonMap(View viewObj) {
        // Built from the view's class and position only, so two sibling views of the same class
        // differ by position alone.
        return JsonMapFactory.createForObject(STRINGS[26], viewObj.getClass(), null, position);
    }

    private JSONObject buildViewJson(View viewObj) throws JSONException {
        // Left and top are shifted by the origin from ViewMetrics. For example, getLeft 10 with
        // origin.x 100 is written as 110.
        Point origin = ViewMetrics.getOrigin(viewObj);
        JSONObject result = new JSONObject();

        if (AppEnvironment.includeDescriptions) {
            result.put(STRINGS[18], JSONObject.quote(viewObj.toString()));
        }

        result.put(STRINGS[15], viewObj.getLeft() + origin.x);
        result.put(STRINGS[17], viewObj.getClass().getName());
        result.put(STRINGS[21], JsonMap.toJsonArray(collectScopes()));
        result.put(STRINGS[22], clickableActions(viewObj));
        result.put(STRINGS[23], buildStateJson(viewObj));
        result.put(STRINGS[19], viewObj.getWidth());
        result.put(STRINGS[16], viewObj.getTop() + origin.y);
        result.put(STRINGS[14], viewObj.getHeight());
        result.put(STRINGS[20], ViewMetrics.isShown(viewObj));
        if (viewObj instanceof ViewGroup) {
            result.put(STRINGS[13], ViewGroupDescriber.describe((ViewGroup) viewObj));
        }
        return result;
    }

    private JSONObject buildStateJson(View viewObj) {
        // A ScrollState built from this binder and the view serves as the state object.
        return new ScrollState(this, viewObj);
    }

    protected JSONArray clickableActions(View view) {
        // Holds one entry when the view is clickable, otherwise it is empty.
        JSONArray clickActions = new JSONArray();

        if (view.isClickable()) {
            clickActions.put(STRINGS[0]);
        }

        return clickActions;
    }

    @Override
    public void clearRemoved(boolean release, Set<Lifecycle> accumulator) {
        boolean debug = ViewWrapperFactory.debugEnabled;
        if (!stopped || release) {
            if (!accumulator.contains(this)) {
                clearExpectations();
            }

            for (LifecycleHooks child : children) {
                child.clearRemoved(false, accumulator);
                if (debug) {
                    return;
                }
            }
        }
    }

    private void clearExpectations() {
        // An empty consumed set excludes no key, so every expectation is compared with the view
        // and re-applied when it differs.
        applyExpectations(Collections.<Bindings>emptySet());
    }

    private void applyExpectations(Collection<Bindings> consumedKeys) {
        // Runs prepareApply first, even when the view is gone. Keys in consumedKeys are skipped.
        // If reading or comparing a value throws, differs stays true and the expected value is
        // scheduled anyway.
        boolean debug = ViewWrapperFactory.debugEnabled;
        scheduler.prepareApply();

        View viewObj = viewRef.get();
        if (viewObj == null) {
            return;
        }

        boolean notifyingSaved = notifying;
        notifying = true;
        try {
            if (!expectedValues.isEmpty()) {
                for (Map.Entry<Bindings<?, ?, ?>, Object> expectation : expectedValues.entrySet()) {
                    Bindings<?, ?, ?> key = expectation.getKey();
                    if (!consumedKeys.contains(key) || debug) {
                        boolean differs = true;
                        try {
                            differs = !JsonUtils.isEqual(key.getValue(viewObj), expectation.getValue());
                        } catch (ConversionException ex) {
                            SdkLog.warning(TAG, STRINGS[25] + key.getName(), ex);
                        } catch (JSONException ex) {
                            SdkLog.warning(TAG, STRINGS[24] + key.getName(), ex);
                        }

                        if (differs) {
                            Object value = expectation.getValue();
                            scheduler.schedule(viewObj, new PropertyApplyTask(this, key, viewObj, value));
                        }
                        if (debug) {
                            return;
                        }
                    }
                }
            }
        } finally {
            notifying = notifyingSaved;
        }
    }

    private void removeExpectation(Bindings<?, ?, ?> key) {
        // Must run on the main thread, otherwise IllegalStateException. Keys with no expectation,
        // or a cleared view, are ignored. Otherwise an ExpectationRemovalTask is passed to
        // scheduler.execute.
        if (!AppEnvironment.isMainThread()) {
            throw new IllegalStateException(STRINGS[1]);
        }

        if (!expectedValues.containsKey(key)) {
            return;
        }

        View viewObj = viewRef.get();
        if (viewObj == null) {
            return;
        }

        scheduler.execute(new ExpectationRemovalTask(this, key, viewObj));
    }

    private void attachListeners() {
        final View viewObj = viewRef.get();
        if (viewObj == null) {
            return;
        }

        // Runs on every applied state, passing a new ViewAttachListener to scheduler.observe each
        // time.
        scheduler.observe(viewObj, new ViewAttachListener(this, viewObj));
    }

    @Override
    public void register(Bindings key, Method method) {
        if (notifying) {
            return;
        }

        if (pendingKeys.contains(key)) {
            return;
        }

        try {
            pendingKeys.add(key);

            if (AppEnvironment.traceCalls) {
                CallerVerifier.checkCallStack(key, method);
            }
            removeExpectation(key);
            updateState();
        } finally {
            pendingKeys.remove(key);
        }
    }

    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    @Override
    public void pause() {
        // Triggers the action of each current rule whose trigger equals STRINGS[11]; resume does
        // the same for STRINGS[12].
        boolean debug = ViewWrapperFactory.debugEnabled;
        for (EventRule rule : rules) {
            if (rule.getTrigger().equals(STRINGS[11])) {
                userIdSetter.trigger(rule.getAction());
            }
            if (debug) {
                break;
            }
        }
    }

    @Override
    public void resume() {
        boolean debug = ViewWrapperFactory.debugEnabled;
        for (EventRule rule : rules) {
            if (rule.getTrigger().equals(STRINGS[12])) {
                userIdSetter.trigger(rule.getAction());
            }
            if (debug) {
                break;
            }
        }
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        // The key is chosen by index % 5, so index 3 uses 24. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
