package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The ViewWrapperFactory class is responsible for wrapping the target view into wrappers.
 */
public class ViewWrapperFactory {
    private static final String tag = ViewWrapperFactory.class.getSimpleName();

    /**
     * Maps each view to its wrapper.
     */
    private final Map<View, LifecycleHooks> viewStates = new WeakHashMap<View, LifecycleHooks>();

    private final ViewRegistry tracker;
    private final ActivityTracker listener;
    private final UserIdSetter inputs;
    private final AdapterHolder adapterHandler;
    private final ViewGroupHandler groupHandler;
    private final ViewHookInstaller hookInstaller;
    private final ViewEventHandler eventHandler;
    private final ViewChecker viewChecker;

    private final Environment environment;
    private final ClassLoader loader;
    private LifecycleDispatcher fragmentHooks;

    private static final String[] keys;

    public static boolean debugEnabled;

    /**
     * Creates an instance of a new ViewWrapperFactory.
     *
     * @param loader The class loader passed to the view checker.
     * @param tracker The view registry.
     * @param listener The activity tracker.
     * @param inputs The user ID setter.
     * @param environment The environment.
     */
    public ViewWrapperFactory(ClassLoader loader, ViewRegistry tracker, ActivityTracker listener, UserIdSetter inputs,
                              Environment environment) {
        boolean enabled = debugEnabled;
        this.tracker = tracker;
        this.listener = listener;
        this.inputs = inputs;

        this.adapterHandler = new AdapterHolder(this, environment);
        this.groupHandler = new ViewGroupHandler(environment);
        this.hookInstaller = new ViewHookInstaller(this);
        this.eventHandler = new ViewEventHandler(hookInstaller);
        this.viewChecker = new ViewChecker(this, loader, environment);
        this.environment = environment;
        this.loader = loader;
        if (GlobalSwitch.state) {
            debugEnabled = !enabled;
        }
    }

    /**
     * Checks whether the target view is not an instance of the class named by the first key.
     *
     * @param view The target view to check.
     * @return {@code true} if the view is not an instance of that class or the class cannot be found,
     * {@code false} otherwise.
     */
    public boolean isNotWrapped(View view) {
        final String className = keys[0];
        try {
            return !Class.forName(className).isInstance(view);
        } catch (ClassNotFoundException e) {
            final String message = keys[1];
            SdkLogger.warning(tag, message, e);

            return true;
        }
    }

    /**
     * Returns the wrapper registered for the target view, attaching the hook and view ID to it, or creates,
     * registers and starts a new wrapper that fits the view's type.
     *
     * @param view The target view.
     * @param lifecycleHook The lifecycle hook for the wrapper.
     * @param viewId The view ID.
     * @return The wrapper for the view.
     */
    public LifecycleHooks wrap(View view, Lifecycle lifecycleHook, Integer viewId) {
        boolean enabled = debugEnabled;
        viewChecker.inspect(view);
        LifecycleHooks result = getViewState(view);
        if (result == null) {
            if (view instanceof AdapterView) {
                AdapterViewWrapper handler
                        = new AdapterViewWrapper((AdapterView) view,
                        lifecycleHook,
                        viewId,
                        this);

                adapterHandler.register((AdapterView) view, handler);
                if (enabled) {
                    result = handler;
                } else {
                    result = handler;
                    putViewState(view, handler);
                    handler.onStart();
                    return result;
                }
            }

            if (ViewGroupHandler.canWrap(view)) {
                ViewGroup group = (ViewGroup) view;
                ViewGroupWrapper handler = new ViewGroupWrapper(group, lifecycleHook, viewId, this);
                if (enabled) {
                    result = handler;
                } else {
                    result = handler;
                    putViewState(view, handler);
                    handler.onStart();
                    return result;
                }
            }

            if (ViewChecker.isSpecial(view)) {
                SpecialViewWrapper webHook = new SpecialViewWrapper(view, lifecycleHook, viewId, this);
                if (enabled) {
                    result = webHook;
                } else {
                    result = webHook;
                    putViewState(view, webHook);
                    webHook.onStart();
                    return result;
                }
            }

            result = new PropertyBinder(view, lifecycleHook, viewId, this);
            putViewState(view, result);
            result.onStart();
            return result;
        }
        result.attach(lifecycleHook, viewId);
        return result;
    }

    public LifecycleHooks wrapChild(View view, Lifecycle lifecycleHook, Integer viewId) {
        LifecycleHooks viewWrapper = getViewState(view);

        if (viewWrapper == null || !(viewWrapper instanceof ChildViewWrapper)) {
            if (view instanceof AdapterView || ViewGroupHandler.canWrap(view)) {
                environment.getReporter().report(EventType.CHILD_OF_CONTAINER);
            }
            ChildViewWrapper handler
                    = new ChildViewWrapper(view, lifecycleHook, viewId, this);
            viewWrapper = handler;
            putViewState(view, viewWrapper);
            viewWrapper.onStart();
        } else {
            viewWrapper.attach(lifecycleHook, null);
            ((ChildViewWrapper)viewWrapper).setViewId(viewId);
        }
        return viewWrapper;
    }

    /**
     * Registers the wrapper for the view.
     *
     * @param view The target view.
     * @param viewState The wrapper of the view.
     */
    public synchronized void putViewState(View view, LifecycleHooks viewState) {
        viewStates.put(view, viewState);
    }

    /**
     * Returns the wrapper registered for the view, if any.
     *
     * @param view The target view.
     * @return The wrapper, or {@code null}.
     */
    public synchronized LifecycleHooks getViewState(View view) {
        return viewStates.get(view);
    }

    /**
     * Returns the view registry.
     */
    public ViewRegistry getTracker() {
        return tracker;
    }

    public ActivityTracker getListener() {
        return listener;
    }

    public UserIdSetter getInputs() {
        return inputs;
    }

    public ViewChecker getViewRegistry() {
        return viewChecker;
    }

    /**
     * Returns the hooks on the fragment lifecycle, made the first time they are asked for.
     */
    public synchronized LifecycleDispatcher getFragmentHooks() {
        if (fragmentHooks == null) {
            fragmentHooks = new LifecycleDispatcher(loader);
        }
        return fragmentHooks;
    }

    static {
        keys = new String[2];

        keys[0] = decode("\ueccf\ucca9\u7d06\u6444\ude85\ud7fb\u45b3\uc845\uff11\ua7a9\u08cc\ucdc3\u14ad\u3d7e\u5d59\u65c9");
        keys[1] = decode("\u08df\u0780\u89df\u7897\u94f8\uad75\uc6b6\ucf3a");
    }

    // Each string is stored XOR-masked with a repeating five-value key.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
