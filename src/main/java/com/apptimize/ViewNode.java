package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The root of a tracked view tree: the root view of an activity, a fragment or another object that shows views.
 * It holds the state derived from the conditions in force and the scope of its owner.
 */
class ViewNode implements Lifecycle {
    private final WeakReference<View> rootView;
    private final ViewWrapperFactory factory;
    private JsonMap scope;
    private ViewState state = ViewState.empty();
    private LifecycleHooks root;

    private ViewNode(View rootView, JsonMap scope, ViewWrapperFactory factory) {
        this.rootView = new WeakReference<View>(rootView);
        this.scope = scope;
        this.factory = factory;
    }

    static ViewNode forActivity(Activity activity, IdSequence ids, ViewWrapperFactory factory) {
        ViewNode node = new ViewNode(activity.getWindow().getDecorView(),
                JsonMapFactory.create("", activity.getClass(), null), factory);
        node.apply(ids);
        return node;
    }

    static ViewNode forFragment(FragmentRef fragment, Activity activity, View rootView, IdSequence ids,
                                ViewWrapperFactory factory) {
        ViewNode node = new ViewNode(rootView,
                JsonMapFactory.create("", fragment.getFragment().getClass(), activity.getClass()), factory);
        node.apply(ids);
        return node;
    }

    static ViewNode forObject(Object object, View view, Integer position, IdSequence ids,
                              ViewWrapperFactory factory) {
        ViewNode node = new ViewNode(view, JsonMapFactory.createForObject("", object.getClass(), null, position),
                factory);
        node.apply(ids);
        return node;
    }

    JSONObject toJson() {
        if (root == null) {
            return new JSONObject();
        }
        return root.getJson();
    }

    /**
     * Starts a new generation of the tree and applies it.
     */
    void refreshIds(IdSequence ids) {
        ids.next();
        apply(ids);
    }

    void apply(JsonMap scope, IdSequence ids) {
        this.scope = scope;
        apply(ids);
    }

    /**
     * Wraps the views of the tree that are new, derives their states from the conditions in force and sets the
     * values expected on them.
     */
    void apply(IdSequence ids) {
        View view = rootView.get();
        if (view == null) {
            return;
        }
        state = ViewState.forConditions(ids.conditions(), ids.current());
        root = factory.wrap(view, this, null);
        root.refreshChildren();
        Set<Lifecycle> descendants = new LinkedHashSet<Lifecycle>();
        root.collectInto(descendants);
        for (Lifecycle descendant : descendants) {
            ((LifecycleHooks) descendant).refreshChildren();
        }
        root.clearRemoved(true, new HashSet<Lifecycle>());
    }

    @Override
    public JSONObject getJson() {
        return toJson();
    }

    @Override
    public List<JsonMap> collectScopes() {
        return new ArrayList<JsonMap>(Collections.singletonList(scope));
    }

    @Override
    public void clearRemoved(boolean release, Set<Lifecycle> accumulator) {
        if (root != null) {
            root.clearRemoved(release, accumulator);
        }
    }

    @Override
    public ViewState getState() {
        return state;
    }

    @Override
    public void collectInto(Set<Lifecycle> accumulator) {
        if (root != null) {
            accumulator.add(root);
            root.collectInto(accumulator);
        }
    }
}
