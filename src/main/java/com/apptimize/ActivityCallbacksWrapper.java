/*
 * Turns the host application's activity lifecycle callbacks into Record events and delivers each
 * one to every subscribed listener. The wrapper registers itself with the Application as soon as
 * it is built, and stays registered until unregister is called. Fragment listeners are passed on
 * only once fragmentHooks has been assigned from outside.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the host's activity lifecycle callbacks and passes them on to the SDK's listeners.
 */
class ActivityCallbacksWrapper implements Application.ActivityLifecycleCallbacks, ApplicationCallbacks {
    private final Application application;
    /**
     * Copy-on-write, so record walks a snapshot: a listener added or removed during delivery is
     * not seen by that delivery and causes no ConcurrentModificationException.
     */
    private final List<ActivityListener> listeners = new CopyOnWriteArrayList<>();
    LifecycleDispatcher fragmentHooks;

    ActivityCallbacksWrapper(Application application) {
        this.application = application;
        // Registration happens in the constructor, so callbacks can arrive as soon as it returns.
        application.registerActivityLifecycleCallbacks(this);
    }

    void unregister() {
        application.unregisterActivityLifecycleCallbacks(this);
        // Clearing the listeners as well means a Record already in flight reaches nobody new
        // afterwards.
        listeners.clear();
    }

    @Override
    public void register(ActivityListener listener) {
        listeners.add(listener);
    }

    @Override
    public void addListener(ActivityListener listener) {
        register(listener);
    }

    @Override
    public void record(Record event) {
        for (ActivityListener listener : listeners) {
            event.deliver(listener);
        }
    }

    @Override
    public void addFragmentListener(LifecycleListener listener) {
        // When fragmentHooks is still null, the listener is dropped rather than stored for later.
        if (fragmentHooks != null) {
            fragmentHooks.addListener(listener);
        }
    }

    /**
     * Created and save-instance-state produce no Record, so listeners only ever see started,
     * resumed, paused, stopped and destroyed.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        record(new Record(Record.STARTED, activity));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        record(new Record(Record.RESUMED, activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        record(new Record(Record.PAUSED, activity));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        record(new Record(Record.STOPPED, activity));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        record(new Record(Record.DESTROYED, activity));
    }
}
