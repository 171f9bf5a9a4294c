/*
 * Tracks activities, fragments and arbitrary objects as view nodes and their binding lists, keyed
 * in three caches. It serialises the tracked views to JSON and hands bindings to the experiment
 * manager when their owners go away. The constructor wires the view registry, wrapper factory,
 * binders, capture manager and listeners, and schedules a refresh if experiment state already
 * exists. Most cache accessors first check the thread through the dispatcher, and some also check
 * the activity. Work triggered from outside is posted to the dispatcher as tasks, and several
 * paths end by flushing the capture manager.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTracker {
    static final String TAG = ViewTracker.class.getSimpleName();

    /**
     * The registry is given the wrapper factory and then all binders in the constructor, before
     * any view is wrapped.
     */
    private ViewRegistry registry;
    private final KeyedCache<Activity> activityViews = new KeyedCache<Activity>(true);
    final KeyedCache<Object> objectViews = new KeyedCache<Object>(true);
    KeyedCache<FragmentRef> fragmentViews = new KeyedCache<FragmentRef>(false);
    final ViewWrapperFactory wrapperFactory;
    // Maps from weak references to tracking enabled value
    final Map<Object, Boolean> trackedObjects = new WeakHashMap<Object, Boolean>();
    final CaptureManager captureManager;
    final ActivityTracker dispatcher;
    final ExperimentManager experimentManager;
    private ListenerManager listenerManager;


    ImageLoader imageLoader;
    final boolean explicitlyEnabledOnly;
    public static int mode;
    /**
     * Source of ids for view nodes. Its current value is also captured when a server config is
     * applied.
     */
    IdSequence idSource = IdSequence.create();
    private final UserIdSetter userIdSetter;
    private TrackerMessageProcessor messageProcessor = null;

    public ViewTracker(ClassLoader loader,
                       ApplicationCallbacks callback,
                       ClientMessenger clientMessenger,
                       Environment environment,
                       ExperimentManager experimentManager,
                       ActivityTracker dispatcher,
                       ImageLoader imageLoader,
                       boolean explicitlyEnabledOnly) {
        int mode = ViewTracker.mode;
        this.dispatcher = dispatcher;
        this.imageLoader = imageLoader;
        this.experimentManager = experimentManager;
        listenerManager = new ListenerManager(dispatcher, environment);
        listenerManager.addListener(new BindingListener(this, null));
        // Order matters: the factory needs the registry, the registry then gets the factory, and
        // binders are registered before the capture manager or any listener can trigger view work.
        registry = new ViewRegistry();
        userIdSetter = new UserIdSetter(this);
        wrapperFactory = new ViewWrapperFactory(loader, registry, dispatcher, userIdSetter, environment);
        this.explicitlyEnabledOnly = explicitlyEnabledOnly;
        registry.setFactory(wrapperFactory);
        setUpHooks(registry, imageLoader);
        captureManager = new CaptureManager(this, clientMessenger, environment.getConfig(), dispatcher);
        // Without an application callback, activity lifecycle events never reach this tracker,
        // even when Bootstrap is active.
        if (callback != null) {
            callback.addListener(new ViewActivityListener(this, null));
        }
        if (clientMessenger != null) {
            clientMessenger.setListener(getMessageProcessor());
        }
        imageLoader.setCaptureManager(captureManager);
        // A non-null current state means experiments are already loaded, so a refresh is queued
        // without forcing options.
        if (experimentManager.getCurrentState() != null) {
            scheduleRefresh(false);
        }
        experimentManager.addExperimentListener(new ExperimentListener(this, null));
        if (Bootstrap.isActive()) {
            if (callback != null) {
                callback.addListener(new ActivityStateListener(this, null));
            }
            wrapperFactory.getFragmentHooks().addListener(new FragmentPager(this, null));
        }
        if (mode != 0) {
            Flags.state = !Flags.state;
        }
    }


    /**
     * Registers each binder on the registry; the resource, drawable and image binders also receive
     * the resources or the image loader.
     */
    private static void setUpHooks(ViewRegistry registry, ImageLoader imageLoader) {
        Resources res = imageLoader.getResources();
        ResourceBinder.register(registry, res);
        DrawableBinder.register(registry, res, imageLoader);
        TextViewBinder.register(registry);
        ButtonBinder.register(registry);
        ImageViewBinder.register(registry);
        ListViewBinder.register(registry);
        SwitchBinder.register(registry);
        CheckBoxBinder.register(registry);
        ProgressBarBinder.register(registry);
        WebViewBinder.register(registry);
        ViewGroupBinder.register(registry);
        ImageBinder.register(registry, imageLoader);
    }


    /**
     * forceOptions is true when called from refresh and false from the constructor. The task runs
     * later through postDeferred, not inline.
     */
    void scheduleRefresh(boolean forceOptions) {
        dispatcher.postDeferred(new RefreshTask(this, forceOptions));
    }


    /**
     * Returns an empty array when tracking is not allowed for this activity. Otherwise the
     * activity's node comes first, followed by every cached fragment node; the fragment nodes are
     * not filtered by activity.
     */
    public JSONArray collectViewData(Activity activity) {
        int mode = ViewTracker.mode;
        dispatcher.checkActivity(activity);
        dispatcher.checkThread();
        JSONArray jsonArray = new JSONArray();
        if (isTrackingAllowed(activity)) {
            ViewNode view = getOrCreateActivityView(activity);
            jsonArray.put(view.toJson());
            for (ViewNode fragmentView : fragmentViews.nodes()) {
                jsonArray.put(fragmentView.toJson());
                if (mode != 0) {
                    break;
                }
            }
        }
        return jsonArray;
    }

    /**
     * Creates the node on first request and caches it by activity, so later calls return the same
     * node and its ids.
     */
    final ViewNode getOrCreateActivityView(Activity activity) {
        dispatcher.checkActivity(activity);
        dispatcher.checkThread();
        ViewNode cached = activityViews.getNode(activity);
        if (cached != null) {
            return cached;
        }
        ViewNode view = ViewNode.forActivity(activity, idSource, wrapperFactory);
        activityViews.putNode(activity, view);
        return view;
    }


    /**
     * Like the activity lookup, but there is no activity check, only the thread check. The cache
     * is keyed by the fragment reference.
     */
    ViewNode getOrCreateFragmentView(Activity activity, FragmentRef fragment, View rootView) {
        dispatcher.checkThread();
        ViewNode cached = fragmentViews.getNode(fragment);
        if (cached != null) {
            return cached;
        }
        ViewNode view = ViewNode.forFragment(fragment, activity, rootView, idSource, wrapperFactory);
        fragmentViews.putNode(fragment, view);
        return view;
    }


    /**
     * position is passed through to the node. A cached node is returned even when a different view
     * or position is supplied later.
     */
    final ViewNode getOrCreateObjectView(Object objectValue, View objectView, Integer position) {
        dispatcher.checkThread();
        ViewNode cached = objectViews.getNode(objectValue);
        if (cached != null) {
            return cached;
        }
        ViewNode view = ViewNode.forObject(objectValue, objectView, position, idSource, wrapperFactory);
        objectViews.putNode(objectValue, view);
        return view;
    }


    /**
     * The first call builds a map from strings[2] and the activity's class, with no owner class,
     * and caches the resulting binding list for the activity.
     */
    final List<JsonMap> getActivityBindings(Activity activity) {
        dispatcher.checkActivity(activity);
        dispatcher.checkThread();
        List<JsonMap> bindings = activityViews.getBindings(activity);
        if (bindings != null) {
            return bindings;
        }
        JsonMap map = JsonMapFactory.create(strings[2], activity.getClass(), null);
        ActivityBindingList binding = new ActivityBindingList(this, map);
        activityViews.putBindings(activity, binding);
        return binding;
    }


    /**
     * Fragment maps record both the fragment's class and its activity's class.
     */
    List<JsonMap> getFragmentBindings(Activity activity, FragmentRef fragment) {
        dispatcher.checkThread();
        List<JsonMap> bindings = fragmentViews.getBindings(fragment);
        if (bindings != null) {
            return bindings;
        }
        JsonMap map = JsonMapFactory.create(strings[0], fragment.getFragment().getClass(), activity.getClass());
        FragmentBindingList binding = new FragmentBindingList(this, map);
        fragmentViews.putBindings(fragment, binding);
        return binding;
    }


    /**
     * Object maps also record the position, for example an item index. Only the first position
     * given is kept, since later calls hit the cache.
     */
    List<JsonMap> getObjectBindings(Object objectValue, Integer position) {
        dispatcher.checkThread();
        List<JsonMap> bindings = objectViews.getBindings(objectValue);
        if (bindings != null) {
            return bindings;
        }
        JsonMap map = JsonMapFactory.createForObject(strings[1], objectValue.getClass(), null, position);
        ObjectBindingList binding = new ObjectBindingList(this, map);
        objectViews.putBindings(objectValue, binding);
        return binding;
    }


    /**
     * Only fragment instances taken from the fragment cache keys are returned; activities and
     * plain objects are not included.
     */
    public List<Object> getTrackedObjects() {
        int mode = ViewTracker.mode;
        List<Object> objects = new ArrayList<Object>();
        for (FragmentRef fragment : fragmentViews.keys()) {
            objects.add(fragment.getFragment());
            if (mode != 0) {
                break;
            }
        }
        return objects;
    }

    /**
     * The result is ordered activities, then fragments, then objects.
     */
    final List<ViewNode> getAllViews() {
        List<ViewNode> views = new ArrayList<ViewNode>();
        views.addAll(activityViews.nodes());
        views.addAll(fragmentViews.nodes());
        views.addAll(objectViews.nodes());
        return views;
    }

    /**
     * The dispatcher is reset before a forced refresh is queued.
     */
    final void refresh() {
        dispatcher.reset();
        scheduleRefresh(true);
    }

    final void postUpdate() {
        dispatcher.post(new UpdateTask(this));
    }


    /**
     * The identifier is set even if parsing fails; optString gives an empty string when the key is
     * absent. A malformed or missing array is logged and skipped. The flush always runs
     * afterwards.
     */
    void applyServerConfig(Activity activity, JSONObject serverConfig) {
        dispatcher.checkActivity(activity);
        dispatcher.checkThread();
        captureManager.setIdentifier(serverConfig.optString(strings[4]));
        try {
            JSONArray enrolledArray = serverConfig.getJSONArray(strings[5]);
            final List<Condition> enrolled = Condition.parseList(enrolledArray);
            // The current id-sequence value is captured with the parsed list and handed to the
            // callback that runs when the image loader finishes the requests.
            final Integer generation = idSource.current();
            imageLoader.requestUris(enrolled, new ConfigCallback(this, generation, enrolled));
        } catch (JSONException e) {
            SdkLog.infoRelease(TAG, strings[3], e);
        }
        captureManager.flush();
    }


    void storeConfig(JSONObject configJson) {
        captureManager.applyConfig(configJson);
    }


    /**
     * Adds new layout and scroll listeners each time it is called; no check for an earlier
     * registration is made here. Ids are refreshed only when a root node is supplied.
     */
    void attachLayoutListeners(ViewNode rootNode, View actualRoot) {
        dispatcher.checkThread();
        ViewTreeObserver observer = actualRoot.getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(new LayoutListener(this));
            observer.addOnScrollChangedListener(new ScrollListener(this));
        }
        if (rootNode != null) {
            rootNode.refreshIds(idSource);
        }
        captureManager.flush();
    }

    final void flushPending() {
        captureManager.flush();
    }


    /**
     * The activity is removed from the dispatcher immediately, and the rest of the stop work runs
     * as a posted task.
     */
    final void onActivityStopped(Activity activity) {
        dispatcher.removeActivity(activity);
        dispatcher.post(new ActivityStopTask(this));
    }


    /**
     * Passes the activity's binding list to the experiment manager to detach, if one was ever
     * created.
     */
    void clearActivityViews(Activity activity) {
        List<JsonMap> maps = activityViews.getBindings(activity);
        if (maps != null) {
            experimentManager.detachBindings(maps);
        }
    }


    final void notifyActivityResumed(Activity activity) {
        dispatcher.resumeActivity(activity);
    }


    void trackObject(Object objectValue, Activity activity) {
        trackedObjects.put(objectValue, isTrackingAllowed(activity));
    }


    /**
     * Unlike removeObjectBindings, this calls dropBindings rather than detachBindings on the
     * experiment manager.
     */
    void removeObjectViews(Object objectValue) {
        List<JsonMap> maps = objectViews.getBindings(objectValue);
        if (maps != null) {
            experimentManager.dropBindings(maps);
        }
    }


    void postObjectView(Object objectValue, View objectView, Integer position) {
        dispatcher.post(new FragmentAttachTask(this, objectValue, objectView, position));
    }


    void removeObjectBindings(Object objectValue) {
        List<JsonMap> maps = objectViews.getBindings(objectValue);
        if (maps != null) {
            experimentManager.detachBindings(maps);
        }
    }


    /**
     * The fragment's view is processed later on the dispatcher, not in this call.
     */
    void postFragmentView(FragmentRef fragment, View rootView) {
        dispatcher.post(new FragmentViewTask(this, fragment, rootView));
    }


    /**
     * Bindings are detached at once, while the cache update runs later in a posted task.
     */
    void removeFragmentBindings(FragmentRef fragment) {
        List<JsonMap> maps = fragmentViews.getBindings(fragment);
        if (maps != null) {
            experimentManager.detachBindings(maps);
        }
        dispatcher.post(new FragmentRemovalTask(this, fragment));
    }


    /**
     * Tracking is allowed for every activity unless explicitlyEnabledOnly is set; in that case the
     * activity must be explicitly enabled.
     */
    boolean isTrackingAllowed(Activity activity) {
        return !explicitlyEnabledOnly || AppEnvironment.isExplicitlyEnabled(activity);
    }

    /**
     * Created lazily on first call. The constructor calls this whenever a client messenger is
     * supplied, so the processor usually exists from construction.
     */
    public MessageProcessor getMessageProcessor() {
        if (messageProcessor == null) {
            messageProcessor = new TrackerMessageProcessor(this, null);
        }
        return messageProcessor;
    }

    private static final String[] strings;

    static {
        // Strings are stored XOR-encoded with a repeating five-value key
        String[] encoded = {"", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
    }

    /**
     * Each character is XORed with one of five keys chosen by position modulo 5, and the result is
     * interned.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }
}
