/*
 * Drives the example application under Robolectric as one test that prints a line for each step
 * with what the SDK's public calls returned, and after each group dumps the log lines
 * ExampleApplication gathered. The steps run in a fixed order: the setup already done in the
 * application's onCreate, a session end and a new session for an activity, the live dashboard
 * exchange, the experiment calls, events, user attributes, a second setup, disable, and shutdown.
 * Main-looper time is advanced by hand with idle, while dashboard traffic is awaited by polling
 * with real sleeps.
 */
package com.apptimize.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeTestInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Runs the example app under Robolectric and prints what the SDK's public calls gave back:
 * {@code mvn -q test -Dtest=RunExample}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class, sdk = 35)
public class RunExample {

    /**
     * Prints the label and the result's string form, so a null result prints as "null".
     */
    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    /**
     * Takes the same lock the application's listeners take when they add lines, and clears the
     * list after printing, so each dump shows only the lines added since the previous one.
     */
    private static void printLog() {
        synchronized (ExampleApplication.log) {
            for (String line : ExampleApplication.log) {
                System.out.println("    log: " + line);
            }
            ExampleApplication.log.clear();
        }
    }

    /**
     * Polls every 20 ms, at most 250 times (about 5 seconds), until the dashboard holds the given
     * number of messages. It returns quietly on timeout or interrupt, so callers check the count
     * themselves.
     */
    private static void waitForDashboard(int messages) {
        for (int i = 0; i < 250 && ExampleApplication.dashboard.getReceived().size() < messages; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Advances the main looper's clock by the span and runs the tasks that come due, so delayed
     * main-thread work happens without real waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void run() {
        // getInstance becomes non-null only after setup passes its disabled checks, so this line
        // shows whether onCreate's setup went through.
        print("setup (in ExampleApplication.onCreate)", Apptimize.getInstance() != null ? "started" : "not started");
        print("cross-process core started, ApptimizeService bound", Apptimize.getInstance() != null && Apptimize.getInstance().isStarted());
        printLog();

        // setup() takes the activity through create, start and resume.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        print("MainActivity created, started, resumed", activity.get().getLocalClassName());
        activity.pause().stop();
        // 600 ms of looper time after the stop lets delayed main-looper work run, such as the
        // session end that the next line reports.
        idle(600);
        print("MainActivity stopped, waited 600 ms (session end)", Apptimize.getInstance() != null ? "running" : "not running");
        activity.restart().resume();
        print("MainActivity started again (new session)", Apptimize.getInstance() != null ? "running" : "not running");
        printLog();

        // The live dashboard: the new session connects to the stand-in, which then sends a command.
        waitForDashboard(2);
        // Two messages were awaited; if they did not arrive within about 5 seconds, this prints
        // whatever did arrive.
        print("dashboard received", ExampleApplication.dashboard.getReceived());
        ExampleApplication.dashboard.sendCommand("{\"type\":\"reload\"}");
        // Each command renews the capture of the activity, which goes back to the dashboard.
        for (int i = 0; i < 50 && ExampleApplication.dashboard.getReceived().size() < 3; i++) {
            // Each of up to 50 rounds gives the main looper 20 ms for the work the command caused,
            // then waits up to about 5 seconds of real time for a third message.
            idle(20);
            waitForDashboard(3);
        }
        // More than two received messages means at least one arrived after the command was sent.
        print("dashboard received a capture", ExampleApplication.dashboard.getReceived().size() > 2);

        // Experiment services. No metadata can be parsed here, so the engine runs with no tests.
        final List<String> heard = new ArrayList<String>();
        // Because the engine is running, the listener is handed to it directly as well as kept in
        // the static list.
        Apptimize.addMetadataStateChangedListener(new Apptimize.MetadataStateChangedListener() {
            @Override
            public void onMetadataStateChanged(EnumSet<Apptimize.ApptimizeMetadataStateFlags> flags) {
                heard.add("metadata state " + flags);
            }

            @Override
            public void onApptimizeForegrounded(boolean willRefreshMetadata) {
                heard.add("foregrounded " + willRefreshMetadata);
            }
        });
        // Only one enrollment listener is kept, so this replaces any earlier one rather than
        // adding to it.
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(ApptimizeTestInfo testInfo) {
                heard.add("enrolled in " + testInfo.getTestName());
            }

            @Override
            public void onUnenrolledInTest(ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
                heard.add("unenrolled from " + testInfo.getTestName() + " " + reason);
            }
        });
        // Each getter is given a default, which it returns while no test sets the variable.
        print("getIntVariable(\"buttonCount\", 3)", Apptimize.getIntVariable("buttonCount", 3));
        print("getStringVariable(\"title\", \"Welcome\")", Apptimize.getStringVariable("title", "Welcome"));
        print("isFeatureFlagOn(\"newCheckout\")", Apptimize.isFeatureFlagOn("newCheckout"));
        print("getTestInfo()", Apptimize.getTestInfo());
        print("getInstantUpdateAndWinnerInfo()", Apptimize.getInstantUpdateAndWinnerInfo());
        print("getVariants()", Apptimize.getVariants());
        print("getMetadataState()", Apptimize.getMetadataState());
        final StringBuilder ran = new StringBuilder();
        // Only baseline is overridden; ran stays empty unless that method is called, so the print
        // shows whether the baseline ran.
        Apptimize.runTest("checkoutTest", new ApptimizeTest() {
            @Override
            public void baseline() {
                ran.append("baseline");
            }
        });
        print("runTest(\"checkoutTest\")", ran);
        // Both calls do nothing when there is no engine; here they add an override for variant 42
        // and then remove all overrides.
        Apptimize.forceVariant(42L);
        Apptimize.clearAllForcedVariants();
        print("forceVariant(42), clearAllForcedVariants()", "done");
        idle(10);
        print("listeners heard", heard);
        printLog();

        // Events: each call becomes a pending entry of the event queue, for upload.
        Apptimize.track("purchase");
        // The two-argument form records a value with the event through the engine's recordValue,
        // not trackCustomEvent.
        Apptimize.track("revenue", 9.99);
        print("track(\"purchase\"), track(\"revenue\", 9.99)", "done");
        printLog();

        // User attributes and the customer user id.
        Apptimize.setUserAttribute("plan", "gold");
        // setUserAttribute puts the pair in a pending map and runs the flush task at once, before
        // this read.
        print("setUserAttribute(\"plan\", \"gold\"), getUserAttribute(\"plan\")", Apptimize.getUserAttribute("plan"));
        Apptimize.removeUserAttribute("plan");
        // removeUserAttribute is setUserAttribute with null, so the removal takes the same
        // pending-map path.
        print("removeUserAttribute(\"plan\"), getUserAttribute(\"plan\")", Apptimize.getUserAttribute("plan"));
        Apptimize.setCustomerUserId("customer-7");
        Apptimize.clearCustomerUserId();
        print("setCustomerUserId(\"customer-7\"), clearCustomerUserId()", "done");
        printLog();

        // A harmless mistake: a second setup with a malformed key is ignored.
        Apptimize.setup(activity.get(), "not-a-key", null);
        // setup returns as soon as the core exists, so the malformed key is never read; the log
        // settings from the fresh default options are applied before that check, though.
        print("setup again with \"not-a-key\"", Apptimize.getInstance() != null ? "ignored, still started" : "not started");
        printLog();

        // disable sets the kill flag and the stored disabled state, then shuts down the engine,
        // the core and the environment, but it does not clear the static references.
        Apptimize.disable();
        activity.pause().stop();
        idle(600);
        print("disable, then MainActivity stopped", Apptimize.getInstance() != null ? "disabled in place" : "not running");
        printLog();

        // shutdown nulls every static reference and resets the kill flag, so getInstance returns
        // null afterwards.
        Apptimize.shutdown();
        print("shutdown", Apptimize.getInstance() == null ? "ended" : "still running");
        printLog();
        try {
            // shutdown does not stop the dashboard, so the test stops it last and restores the
            // interrupt flag if the stop is interrupted.
            ExampleApplication.dashboard.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
