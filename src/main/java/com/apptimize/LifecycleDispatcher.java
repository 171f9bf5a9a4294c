/*
 * Hooks lifecycle methods on classes loaded by name through the given class loader and fans each
 * hooked call out to registered listeners. The constructor tries two candidate class names and
 * registers handlers for an instance callback that takes an Activity, and for start, pause and
 * destroy methods. Each handler is given this dispatcher, so hooked calls come back to the
 * matching notify method. hookLayoutInflater adds one more hook on a given object's class. A
 * failure to find a class or method logs a release warning at most once per dispatcher.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleDispatcher {
    /**
     * Tag for every log line from this class; it is taken from EventRecorder's simple name, not
     * from this class.
     */
    static final String logTag;
    /**
     * Decoded table: indices 2 and 3 are candidate class names, 4 a class name that is not
     * reported when missing, 6 to 9 and 12 method names, and the rest log messages.
     */
    private static final String[] strings;

    static {
        strings = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
        logTag = EventRecorder.class.getSimpleName();
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Copy-on-write, so the notify loops iterate a snapshot and addListener may run during a
     * notification without a ConcurrentModificationException.
     */
    private List<LifecycleListener> listeners;
    /**
     * Set once the unavailable warning has been logged, so that warning is not repeated.
     */
    private boolean warned;

    public LifecycleDispatcher(ClassLoader loader) {
        listeners = new CopyOnWriteArrayList<>();
        warned = false;

        // When hooking cannot run, nothing is hooked here and the constructor returns with an
        // empty listener list.
        if (!HookUtil.canRun()) {
            SdkLog.warning(logTag, String.format(strings[0]));
            return;
        }

        boolean found = false;
        // strings[3] is tried before strings[2], and both are tried even after one succeeds, so
        // every candidate that loads gets hooked.
        String[] names = {strings[3], strings[2]};
        for (String name : names) {
            try {
                Class<?> compatActivityClass = loader.loadClass(name);
                hookActivityCallbacks(compatActivityClass);
                found = true;
            } catch (ClassNotFoundException e) {
                // Report only while no candidate class has been hooked yet
                if (!found && !name.equals(strings[4])) {
                    // Besides the found check, a missing class equal to strings[4] stays silent;
                    // otherwise the once-only release warning comes first, then a debug line with
                    // the class name.
                    warnUnavailable();
                    SdkLog.debug(logTag, strings[1] + name, e);
                }
            }
        }
    }

    /**
     * Looks up four methods on the class and registers one handler per method, each built around
     * this dispatcher.
     */
    private void hookActivityCallbacks(Class<?> compatActivityClass) {
        try {
            // This lookup requires a single Activity parameter, and its hook uses the WithArgs
            // variant, unlike the three parameterless lookups below.
            Method compatInstancePreHook = Reflect.findMethod(
                    compatActivityClass,
                    strings[9],
                    Activity.class
            );
            HookUtil.addHookIfAbsentWithArgs(
                    compatInstancePreHook,
                    new ActivityCallbackHandler(this)
            );

            Method compatOnStartPostHook = Reflect.findMethod(
                    compatActivityClass,strings[8]
            );
            HookUtil.addHookIfAbsent(
                    compatOnStartPostHook,
                    new OnStartHandler(this)
            );

            Method compatOnPausePreHook = Reflect.findMethod(
                    compatActivityClass,strings[6]
            );
            HookUtil.addHookIfAbsent(
                    compatOnPausePreHook,
                    new OnPauseHandler(this)
            );

            Method compatOnDestroyPostHook = Reflect.findMethod(
                    compatActivityClass,strings[7]
            );
            HookUtil.addHookIfAbsent(
                    compatOnDestroyPostHook,
                    new OnDestroyHandler(this)
            );
        } catch (NoSuchMethodException e) {
            // A missing method stops the remaining registrations, but hooks added before it stay
            // in place; for example, if strings[6] is absent, the first two hooks remain.
            warnUnavailable();
            SdkLog.error(logTag, strings[5], e);
        }
    }

    /**
     * Looks up the method on instance's runtime class with LayoutInflater, ViewGroup and Bundle
     * parameters; a null instance throws NullPointerException before the lookup.
     */
    final void hookLayoutInflater(Object instance) {
        try {
            Method method = Reflect.findMethod(
                    instance.getClass(),
                    strings[12],
                    LayoutInflater.class,
                    ViewGroup.class,
                    Bundle.class
            );
            HookUtil.addHookIfAbsent(method, new LayoutInflaterHandler(this));
        } catch (NoSuchMethodException e) {
            warnUnavailable();
            SdkLog.error(logTag, strings[11], e);
        }
    }

    private void warnUnavailable() {
        if (!warned) {
            SdkLog.warningRelease(logTag, strings[10]);
            warned = true;
        }
    }

    /**
     * Listeners are called in registration order on the calling thread; an exception from one
     * stops delivery to the rest.
     */
    final void notifyActivity(Object instance, Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onActivity(instance, activity);
        }
    }

    /**
     * Same snapshot iteration and ordering as notifyActivity; the pause, destroy and view-created
     * methods below follow it too.
     */
    final void notifyStarted(Object instance) {
        for (LifecycleListener listener : listeners) {
            listener.onStarted(instance);
        }
    }

    final void notifyPaused(Object instance) {
        for (LifecycleListener listener : listeners) {
            listener.onPaused(instance);
        }
    }

    final void notifyDestroyed(Object instance) {
        for (LifecycleListener listener : listeners) {
            listener.onDestroyed(instance);
        }
    }

    final void notifyViewCreated(Object instance, View view) {
        for (LifecycleListener listener : listeners) {
            listener.onViewCreated(instance, view);
        }
    }

    /**
     * Duplicates are kept, so a listener added twice receives each event twice.
     */
    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }
}
