/*
 * Tests how setup and activity lifecycle events drive sessions: the grace delay before a session
 * ends, replay of an already-started activity, disable, and setup being refused while the state
 * store reports disabled. It also covers the event recorder replaying to a later listener and
 * pausing a scheduled task. Session events are recorded into events by a listener passed to the
 * tracker. The Robolectric main looper clock is advanced by hand to cross the delay.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String KEY = "00000000-0000-4000-8000-000000000000";
    /**
     * Session callbacks append "started", "ended" or "foreground" here.
     */
    private final List<String> events = new ArrayList<String>();

    @After
    public void stop() {
        Apptimize.shutdown();
    }

    private void startWithRecorder() {
        startWithRecorder(RuntimeEnvironment.getApplication());
    }

    private void startWithRecorder(android.content.Context context) {
        Apptimize.setup(context, KEY, new ApptimizeOptions());
        // Subscribes a recorder to the tracker's session events.
        Apptimize.tracker.onResult(new ActivityLifecycleListener() {
            @Override
            public void onSessionStarted(Activity activity) {
                events.add("started");
            }

            @Override
            public void onSessionEnded() {
                events.add("ended");
            }

            @Override
            public void onForeground(Activity activity) {
                events.add("foreground");
            }
        });
    }

    private static void idle(long millis) {
        // Moves the main looper clock ahead and runs any task that comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void activitiesDriveTheSessionWithAGraceDelay() {
        startWithRecorder();
        assertNotNull(Apptimize.getInstance());
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

        activity.pause().stop();
        // Nothing happens at 599 ms. One more ms makes 600, and the session ends.
        idle(599);
        assertTrue(events.isEmpty());
        idle(1);
        // Restarting after the end adds "started" and "foreground". A stop followed by a restart
        // 100 ms later stays inside the delay and adds nothing.
        activity.restart();
        activity.stop();
        idle(100);
        activity.restart();

        assertEquals("[ended, started, foreground]", events.toString());
        // Only one new session was started, so the current session index is 1.
        assertEquals(1, Apptimize.environment.getCurrentSession().getIndex());
    }

    @Test
    public void setupFromARunningActivityReplaysItsStart() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        startWithRecorder(activity.get());
        // The activity was running before setup, and its start is counted as though it were seen.
        assertTrue(Apptimize.tracker.startedActivities.contains(activity.get()));

        activity.pause().stop();
        // 600 ms after the stop only "ended" is heard. The replayed start did not produce a
        // "started" event.
        idle(600);

        assertEquals("[ended]", events.toString());
    }

    @Test
    public void disableStopsDelivery() {
        startWithRecorder();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();

        // Disabling during the grace delay means neither the end nor the restart is reported.
        Apptimize.disable();
        idle(1000);
        activity.restart();

        assertTrue(events.isEmpty());
        assertTrue(Apptimize.stateStore.isDisabled());
        assertFalse(Apptimize.environment.getComponent().isEnabled());
    }

    @Test
    public void setupIsRefusedWhileTheGateSaysDisabled() {
        Application app = RuntimeEnvironment.getApplication();
        // neither debugging nor loading cached data: the gate closes
        Apptimize.stateStore = new ApptimizeStateStore(app, null, false, false);
        Apptimize.setup(app, KEY, new ApptimizeOptions());

        // Setup returned early and left no instance, environment or tracker.
        assertTrue(Apptimize.stateStore.isDisabled());
        assertNull(Apptimize.getInstance());
        assertNull(Apptimize.environment);
        assertNull(Apptimize.tracker);
    }

    @Test
    public void recordedLifecycleEventsReachALaterListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The STARTED record is stored first, and registering a listener afterwards replays it.
        EventRecorder recorder = new EventRecorder();
        recorder.record(new Record(Record.STARTED, activity));
        recorder.register(new ViewActivityListener(null, null) {
            @Override
            public void onActivityStarted(Activity started) {
                events.add("started");
            }
        });
        assertEquals("[started]", events.toString());
    }

    @Test
    public void pauseStopsARunningTaskAndStartsNoIdleOne() {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        ScheduledTask task = new ScheduledTask(executor, new Flags() { }, null, new Clock());
        // A 1000 ms interval makes the task scheduled. pause clears that, resumeNow schedules it
        // again, and a second pause leaves nothing scheduled.
        task.updateInterval(1000, false);
        task.pause();
        assertFalse(task.isScheduled());
        task.resumeNow();
        assertTrue(task.isScheduled());
        task.pause();
        assertFalse(task.isScheduled());
        // Stops the scheduler thread so it does not outlive the test.
        executor.shutdown();
    }
}
