/*
 * Robolectric test of the dashboard link against a local stub server started before each test and
 * stopped after it, with the SDK's dashboard URL pointed at the stub. It checks that the transport
 * is idle after the first launch, that stopping and restarting the activity connects it and sends
 * two messages, that a reload command reaches the listener, and that losing the server returns the
 * transport to idle.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.apptimize.stub.DashboardServer;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private DashboardServer dashboard;

    @Before
    public void start() throws Exception {
        dashboard = new DashboardServer(0);
        dashboard.start();
        // Polls up to 1500 times every 20 ms, 30 s in all, until the stub reports a nonzero port.
        for (int i = 0; i < 1500 && dashboard.getPort() == 0; i++) {
            Thread.sleep(20);
        }
        Apptimize.setup(RuntimeEnvironment.getApplication(), "00000000-0000-4000-8000-000000000000",
                new ApptimizeOptions().setDashboardUrl(dashboard.getEndpoint()));
    }

    @After
    public void stop() throws Exception {
        Apptimize.shutdown();
        dashboard.stop();
    }

    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Same 30 s limit, then asserts once more so a timeout fails with the given message.
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue(what, condition.call());
    }

    @Test
    public void aNewSessionConnectsSendsAndAnswersCommands() throws Exception {
        final CountDownLatch changed = new CountDownLatch(1);
        // Only onChanged counts; the other callbacks do nothing.
        Apptimize.messenger.setListener(new CommandListener() {
            public void onChanged() {
                changed.countDown();
            }

            public void onPreview(JSONObject command) {
            }

            public void onOverride(JSONObject command) {
            }

            public void onForce(JSONObject command) {
            }

            public void onClear(JSONObject command) {
            }

            public void onUpdate(JSONObject command) {
            }

            public void onEvent(JSONObject command) {
            }
        });
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(State.IDLE, Apptimize.messenger.transport.state);
        activity.pause().stop();
        // 600 ms of main-looper time pass between the stop and the restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.restart();

        waitFor("first messages", () -> dashboard.getReceived().size() == 2);
        assertEquals(State.STARTED, Apptimize.messenger.transport.state);
        dashboard.sendCommand("{\"type\":\"reload\"}");
        // The reload command must reach onChanged within 30 s.
        assertTrue(changed.await(30, TimeUnit.SECONDS));

        dashboard.stop();
        waitFor("back to idle", () -> Apptimize.messenger.transport.state == State.IDLE);
    }
}
