package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the view work on the main thread and knows the resumed activity, whose views it hands to its listeners.
 */
public class ActivityTracker {
    static final String TAG = ActivityTracker.class.getSimpleName();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> resumed = new WeakReference<Activity>(null);
    private Flags deferred;
    private final Map<View, WeakReference<View.OnAttachStateChangeListener>> observers =
            new WeakHashMap<View, WeakReference<View.OnAttachStateChangeListener>>();
    final List<BindingListener> listeners = new CopyOnWriteArrayList<BindingListener>();

    void checkActivity(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException();
        }
    }

    void checkThread() {
        if (!AppEnvironment.isMainThread()) {
            throw new IllegalStateException();
        }
    }

    void post(Flags task) {
        handler.post(task);
    }

    /**
     * Runs the task on the main thread once the main thread and the tracker's queue have done the work already
     * given to them; {@link #reset()} cancels it while it waits on the main thread.
     */
    synchronized void postDeferred(Flags task) {
        deferred = new ReRunTask(this, task);
        handler.post(deferred);
    }

    synchronized void reset() {
        if (deferred != null) {
            handler.removeCallbacks(deferred);
            deferred = null;
        }
    }

    synchronized void resumeActivity(Activity activity) {
        resumed = new WeakReference<Activity>(activity);
        post(new ActivityResumeTask(new ActivityRouter(this, activity)));
    }

    synchronized Activity getActivity() {
        return resumed.get();
    }

    synchronized void removeActivity(Activity activity) {
        if (resumed.get() == activity) {
            resumed = new WeakReference<Activity>(null);
        }
    }

    /**
     * Hands the activity to the listeners if it is still the resumed one.
     */
    void onResumed(Activity activity) {
        synchronized (this) {
            if (resumed.get() != activity) {
                return;
            }
        }
        for (BindingListener listener : listeners) {
            listener.onActivityResumed(activity);
        }
    }

    void prepareSnapshot() {
        checkThread();
    }

    void prepareApply() {
        checkThread();
    }

    void schedule(View view, Flags task) {
        handler.post(task);
    }

    void execute(Flags task) {
        checkThread();
        task.run();
    }

    void observe(View view, View.OnAttachStateChangeListener listener) {
        WeakReference<View.OnAttachStateChangeListener> previous =
                observers.put(view, new WeakReference<View.OnAttachStateChangeListener>(listener));
        if (previous != null && previous.get() != null) {
            view.removeOnAttachStateChangeListener(previous.get());
        }
        view.addOnAttachStateChangeListener(listener);
    }
}
