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
    private final Map<View, LifecycleHooks> wrappers = new WeakHashMap<View, LifecycleHooks>();

    private final ViewRegistry registry;
    private final ActivityTracker scheduler;
    private final UserIdSetter userIdSetter;
    private final AdapterHolder adapterHolder;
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
     * @param registry The view registry.
     * @param scheduler The activity tracker.
     * @param userIdSetter The user ID setter.
     * @param environment The environment.
     */
    public ViewWrapperFactory(ClassLoader loader, ViewRegistry registry, ActivityTracker scheduler, UserIdSetter userIdSetter,
                              Environment environment) {
        boolean enabled = debugEnabled;
        this.registry = registry;
        this.scheduler = scheduler;
        this.userIdSetter = userIdSetter;

        this.adapterHolder = new AdapterHolder(this, environment);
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
            SdkLog.warning(tag, message, e);

            return true;
        }
    }

    /**
     * Returns the wrapper registered for the target view, attaching the hook and view ID to it, or creates,
     * registers and starts a new wrapper that fits the view's type.
     *
     * @param view The target view.
     * @param parent The parent of the wrapper.
     * @param viewId The view ID.
     * @return The wrapper for the view.
     */
    public LifecycleHooks wrap(View view, Lifecycle parent, Integer viewId) {
        boolean enabled = debugEnabled;
        viewChecker.inspect(view);
        LifecycleHooks result = getWrapper(view);
        if (result == null) {
            if (view instanceof AdapterView) {
                AdapterViewWrapper wrapper
                        = new AdapterViewWrapper((AdapterView) view,
                        parent,
                        viewId,
                        this);

                adapterHolder.register((AdapterView) view, wrapper);
                if (enabled) {
                    result = wrapper;
                } else {
                    result = wrapper;
                    putWrapper(view, wrapper);
                    wrapper.onStart();
                    return result;
                }
            }

            if (ViewGroupHandler.canWrap(view)) {
                ViewGroup group = (ViewGroup) view;
                ViewGroupWrapper wrapper = new ViewGroupWrapper(group, parent, viewId, this);
                if (enabled) {
                    result = wrapper;
                } else {
                    result = wrapper;
                    putWrapper(view, wrapper);
                    wrapper.onStart();
                    return result;
                }
            }

            if (ViewChecker.isSpecial(view)) {
                SpecialViewWrapper wrapper = new SpecialViewWrapper(view, parent, viewId, this);
                if (enabled) {
                    result = wrapper;
                } else {
                    result = wrapper;
                    putWrapper(view, wrapper);
                    wrapper.onStart();
                    return result;
                }
            }

            result = new PropertyBinder(view, parent, viewId, this);
            putWrapper(view, result);
            result.onStart();
            return result;
        }
        result.attach(parent, viewId);
        return result;
    }

    public LifecycleHooks wrapChild(View view, Lifecycle parent, Integer viewId) {
        LifecycleHooks viewWrapper = getWrapper(view);

        if (viewWrapper == null || !(viewWrapper instanceof ChildViewWrapper)) {
            if (view instanceof AdapterView || ViewGroupHandler.canWrap(view)) {
                environment.getReporter().report(EventType.CHILD_OF_CONTAINER);
            }
            ChildViewWrapper wrapper
                    = new ChildViewWrapper(view, parent, viewId, this);
            viewWrapper = wrapper;
            putWrapper(view, viewWrapper);
            viewWrapper.onStart();
        } else {
            viewWrapper.attach(parent, null);
            ((ChildViewWrapper)viewWrapper).setViewId(viewId);
        }
        return viewWrapper;
    }

    /**
     * Registers the wrapper for the view.
     *
     * @param view The target view.
     * @param wrapper The wrapper of the view.
     */
    public synchronized void putWrapper(View view, LifecycleHooks wrapper) {
        wrappers.put(view, wrapper);
    }

    /**
     * Returns the wrapper registered for the view, if any.
     *
     * @param view The target view.
     * @return The wrapper, or {@code null}.
     */
    public synchronized LifecycleHooks getWrapper(View view) {
        return wrappers.get(view);
    }

    /**
     * Returns the view registry.
     */
    public ViewRegistry getRegistry() {
        return registry;
    }

    public ActivityTracker getScheduler() {
        return scheduler;
    }

    public UserIdSetter getUserIdSetter() {
        return userIdSetter;
    }

    public ViewChecker getViewChecker() {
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
