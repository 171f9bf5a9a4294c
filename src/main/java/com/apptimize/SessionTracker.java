/*
 * Follows the app's activities to decide when a session starts, returns to the foreground and
 * ends. The ActivityCallbacks registered at construction keep the sets of started and resumed
 * activities. The first started activity enters the foreground, and the last stopped one schedules
 * a stop on a timer built around this tracker, with endSession closing the session. State changes
 * under the tracker's lock, and listeners are called after the lock is released. A listener added
 * through onResult first gets the latest phase replayed, then later events.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionTracker
        implements ResultCallback, SessionObserver {
    /**
     * Decoded once at class load. Entries 0 and 3 are warning messages; entries 2 and 1 are the
     * class and method names that isCalledFromSdkTimer looks for in the stack.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode("")
    };
    private static final String logTag = SessionTracker.class.getSimpleName();
    private final ApptimizeStateStore store;
    private final Environment environment;
    private List<GuardedLifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private SessionTimer timer;
    /**
     * The sets hold their activities weakly, so an activity that is collected drops out of them
     * and is not kept reachable from here.
     */
    Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private Set<Activity> resumedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    /**
     * Moves IDLE to ACTIVE on the first foreground, ACTIVE to ENDING when the last activity stops,
     * ENDING to ENDED in endSession, and back to ACTIVE on the next foreground. The other enum
     * values are never set here.
     */
    private SessionState state;
    /**
     * The last event sent to listeners, kept with currentActivity so dispatchTo can replay it. It
     * stays NONE until the first notification, so a listener added before then gets nothing
     * replayed.
     */
    private LifecyclePhase phase = LifecyclePhase.NONE;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public SessionTracker(ApplicationCallbacks apps, Environment environment, ApptimizeStateStore store) {
        this.store = store;
        this.environment = environment;
        this.timer = environment.timers().create(new SessionEndTask(this));
        this.state = SessionState.IDLE;
        if (apps != null) {
            apps.register(new ActivityCallbacks());
        }
    }

    @Override
    public void onResult(ActivityLifecycleListener listener) {
        dispatchTo(listener);
        listeners.add(new GuardedLifecycleListener(store, listener));
    }

    private void dispatchTo(ActivityLifecycleListener callbacks) {
        final Activity activity = currentActivity.get();
        if (activity == null) {
            return;
        }

        switch (phase) {
            case SESSION_STARTED:
                callbacks.onSessionStarted(activity);
                break;
            case SESSION_ENDED:
                callbacks.onSessionEnded();
                break;
            case FOREGROUND:
                callbacks.onForeground(activity);
                break;
        }
    }

    /**
     * Only a session that is still ENDING is closed. If an activity started after the stop was
     * scheduled, enterForeground has already set ACTIVE, and this call does nothing when the timer
     * fires.
     */
    final void endSession() {
        boolean shouldNotifySessionEnd = false;
        synchronized (this) {
            if (state == SessionState.ENDING) {
                state = SessionState.ENDED;
                shouldNotifySessionEnd = true;
            }
        }
        if (shouldNotifySessionEnd) {
            phase = LifecyclePhase.SESSION_ENDED;
            for (ActivityLifecycleListener listener : listeners) {
                listener.onSessionEnded();
            }
        }
    }

    final boolean isCalledFromSdkTimer() {
        // Walks every frame of the current thread's stack and compares each class and method name
        // exactly with the two stored names. The first matching frame returns true.
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        for (StackTraceElement s : stackTrace) {
            if (s.getClassName().equals(strings[2]) && s.getMethodName().equals(strings[1])) {
                return true;
            }
        }

        return false;
    }

    private synchronized void scheduleStop(boolean shutdown) {
        // A second stop while ending or ended is only logged, so the pending timer is neither
        // restarted nor run early.
        if (state == SessionState.ENDING || state == SessionState.ENDED) {
            SdkLog.warningRelease(logTag, strings[3]);
            return;
        }

        state = SessionState.ENDING;

        // A finishing activity ends the session at once through runNow. Any other stop waits a
        // delay of 600, which gives a new activity time to start and keep the session going.
        if (shutdown) {
            timer.runNow();
            return;
        }

        timer.runAfter(600L);
    }

    private void enterForeground(Activity activity) {
        final boolean shouldNotifyOfSessionStart;
        final boolean shouldNotifyOfForegrounding;

        synchronized (this) {
            // Example: the last activity stops and state is ENDING. If a new one starts before the
            // timer fires, the state becomes ACTIVE with a foreground event. If the timer fired
            // first, the state is ENDED and the start sends a session-started event instead.
            // Leaving IDLE sends no event.
            switch (state) {
                case IDLE:
                    shouldNotifyOfSessionStart = false;
                    shouldNotifyOfForegrounding = false;
                    state = SessionState.ACTIVE;
                    break;

                case ENDING:
                    shouldNotifyOfSessionStart = false;
                    shouldNotifyOfForegrounding = true;
                    state = SessionState.ACTIVE;
                    break;
                case ENDED:
                    shouldNotifyOfSessionStart = true;
                    shouldNotifyOfForegrounding = true;
                    state = SessionState.ACTIVE;
                    break;

                case ACTIVE:
                    SdkLog.warningQuiet(logTag, strings[0]);
                    return;

                default:
                    return;
            }
        }

        if (shouldNotifyOfForegrounding) {
            phase = shouldNotifyOfSessionStart
              ? LifecyclePhase.SESSION_STARTED
              : LifecyclePhase.FOREGROUND;

            currentActivity = new WeakReference<>(activity);

            for (ActivityLifecycleListener callbacks : listeners) {
                if (shouldNotifyOfSessionStart) {
                    callbacks.onSessionStarted(activity);
                } else {
                    callbacks.onForeground(activity);
                }
            }
        }
    }

    final synchronized void removeResumedActivity(Activity activity) {
        resumedActivities.remove(activity);
    }

    private synchronized void addResumedActivity(Activity activity) {
        resumedActivities.add(activity);
    }

    /**
     * Only the change from no started activities to one calls enterForeground. Example: A starts
     * (set empty, so foreground), B starts (set not empty), A stops (B remains, so no stop).
     */
    final void onActivityStarted(Activity activity) {
        final boolean wasEmpty;

        synchronized (this) {
            wasEmpty = startedActivities.isEmpty();
            startedActivities.add(activity);
        }

        if (wasEmpty) {
            enterForeground(activity);
        }
    }

    private final class ActivityCallbacks implements ApplicationCallbacks.ActivityListener {
        @Override
        public void onActivityStopped(Activity activity) {
            // The emptiness check runs after the removal, so only the stop of the last started
            // activity schedules the end.
            removeResumedActivity(activity);

            final boolean wasEmpty;

            synchronized (SessionTracker.this) {
                startedActivities.remove(activity);
                wasEmpty = startedActivities.isEmpty();
            }

            if (!wasEmpty) {
                return;
            }

            scheduleStop(activity.isFinishing());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            SessionTracker.this.onActivityStarted(activity);
        }


        @Override
        public void onActivityResumed(Activity activity) {
            addResumedActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }


        @Override
        public void onActivityDestroyed(Activity activity) {
            removeResumedActivity(activity);
        }
    }

    public static int flowFlag = 0;
}
