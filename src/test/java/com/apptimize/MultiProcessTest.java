/*
 * Tests the cross-process bridge as if each test ran in the service's process. The before hook
 * empties the service's process name and resets the cached process check. One core is wired up as
 * the answer to binding ApptimizeService, and Store objects on other cores record calls that the
 * other store replays. settle() drives the message bus and the main looper so messages between
 * cores get delivered. Other tests cover the file lock, the pause hook, control-message dispatch
 * and a core started outside the service process.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Message;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiProcessTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each detail given to a test reporter, in order. An empty list means no report.
     */
    private final List<Object> reports = new ArrayList<Object>();

    /** A store whose calls a CrossProcessInvoker records and replays, as the builders make them. */
    public static class Store implements EventTarget {
        /**
         * The store's contents. Both local adds and replayed calls end up here.
         */
        final List<String> items = new ArrayList<String>();
        final CrossProcessInvoker invoker;

        Store(SdkCore core) throws NoSuchMethodException {
            // Registers add under the name "add", so a recorded call can be replayed by name on
            // the receiving store.
            invoker = new MethodRegistry(this).register("add", Store.class.getDeclaredMethod("add", String.class))
                    .build(new Environment.Component(core));
        }

        /**
         * Applies the change locally first and then records it with the checksum taken after the
         * change.
         */
        synchronized void add(String item) {
            items.add(item);
            invoker.recordOnce("add", checksum(), item);
        }

        /**
         * Equal lists give equal checksums. If one side holds ["only here", "x"] after the replay
         * and the other holds ["x"], the sums differ.
         */
        public long checksum() {
            return items.hashCode();
        }

        /**
         * Left empty: the tests need no loading or saving.
         */
        public void load() {
        }

        public void scheduleSave() {
        }

        public void onCommitted() {
        }
    }

    @Before
    public void inServiceProcess() throws Exception {
        // The name of this process can't be read here (hidden service name): the service is declared in it.
        ComponentName name = new ComponentName(app, ApptimizeService.class);
        ServiceInfo info = app.getPackageManager().getServiceInfo(name, 0);
        // An empty process name is what makes the core treat itself as inside the service process.
        // The last test sets another name for the opposite case.
        info.processName = "";
        shadowOf(app.getPackageManager()).addOrUpdateService(info);
        // Clears the cached check so the next core start reads the changed service info.
        checkProcessAgain();
    }

    @After
    public void stop() throws Exception {
        Apptimize.shutdown();
        checkProcessAgain();
    }

    /**
     * The flag is a private static field, hence reflection and setBoolean with a null target.
     */
    private static void checkProcessAgain() throws Exception {
        Field checked = SdkCore.class.getDeclaredField("mainProcessChecked");
        checked.setAccessible(true);
        checked.setBoolean(null, false);
    }

    private SdkCore started() {
        // Each core built here reports into the shared reports list.
        SdkCore core = new SdkCore(new ErrorReporter() {
            @Override
            public void report(EventType type, Object detail) {
                reports.add(detail);
            }
        });
        core.start(app);
        return core;
    }

    /**
     * Three rounds, each posting an empty task under the message handler's tag and idling the main
     * looper. The repeat lets a delivered message that sends further messages be delivered in
     * turn.
     */
    private static void settle() {
        for (int i = 0; i < 3; i++) {
            EventBus.run(MessageHandler.TAG, () -> { });
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void bindingTheServiceGivesTheCoresMessenger() {
        Apptimize.setup(app, "00000000-0000-4000-8000-000000000000", new ApptimizeOptions());
        IBinder binder = Robolectric.buildService(ApptimizeService.class).create().get()
                .onBind(new Intent(app, ApptimizeService.class));
        assertNotNull(binder);
        // The binder returned by the service is the one held by the set-up core's messenger.
        assertSame(Apptimize.getInstance().getMessenger().getBinder(), binder);
    }

    @Test
    public void aRecordedCallIsReplayedInTheOtherProcessOnly() throws Exception {
        SdkCore hub = started();
        // Any bindService call for ApptimizeService is answered with the hub's binder, so each
        // later core reaches the hub.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ApptimizeService.class), hub.getMessenger().getBinder());
        Store first = new Store(started());
        Store second = new Store(started());
        // Lets both stores' cores finish binding before any call is made.
        settle();

        // "x" appears once on each side: the replay reaches the second store but is not applied
        // again to the first. No checksum report is made.
        first.add("x");
        settle();
        assertEquals(Collections.singletonList("x"), second.items);
        assertEquals(Collections.singletonList("x"), first.items);
        assertTrue(reports.isEmpty());
    }

    @Test
    public void aChecksumMismatchIsReported() throws Exception {
        SdkCore hub = started();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ApptimizeService.class), hub.getMessenger().getBinder());
        Store first = new Store(started());
        Store second = new Store(started());
        // Added straight to the list, bypassing add, so nothing is recorded. The second store's
        // contents now differ from the first's.
        second.items.add("only here");
        settle();

        first.add("x");
        settle();
        assertEquals(1, reports.size());
        assertTrue(reports.get(0) instanceof ChecksumMismatchReport);
    }

    @Test
    public void theLockSerialisesTwoTasks() throws Exception {
        File file = File.createTempFile("lock", null);
        // Each task takes the lock twice and releases it twice, so a thread may re-lock a lock it
        // already holds. The expected order in, out, in, out shows the two tasks never overlap.
        // Any exception ends up in steps and breaks the assertion.
        AbstractFileLock lock = new PidFileLock(file);
        List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        Runnable task = () -> {
            try {
                lock.lock();
                lock.lock();
                steps.add("in");
                Thread.sleep(50);
                steps.add("out");
                lock.unlock();
                lock.unlock();
            } catch (Exception e) {
                steps.add(e.toString());
            }
        };
        Thread other = new Thread(task);
        other.start();
        task.run();
        other.join();
        assertEquals(List.of("in", "out", "in", "out"), steps);
    }

    @Test
    public void thePauseHookTellsListenersPaused() {
        LifecycleDispatcher dispatcher = new LifecycleDispatcher(app.getClassLoader());
        List<Object> paused = new ArrayList<Object>();
        dispatcher.addListener(new LifecycleListener() {
            public void onActivity(Object fragment, android.app.Activity activity) { }
            public void onStarted(Object fragment) { }
            public void onPaused(Object fragment) { paused.add(fragment); }
            public void onDestroyed(Object fragment) { }
            public void onViewCreated(Object fragment, android.view.View view) { }
        });
        // The listener's onPaused receives the object passed as the second argument.
        new OnPauseHandler(dispatcher).invoke(null, "fragment", new Object[0]);
        assertEquals(Collections.singletonList("fragment"), paused);
    }

    @Test
    public void aControlMessageRunsItsOwnCaseOnly() {
        MessageHandler handler = new MessageHandler(started(), app, null);
        List<String> calls = new ArrayList<String>();
        // Replaces the controller to record which of activate or deactivate the message triggers.
        handler.controller = new MessageHandler.Activation() {
            public void activate() { calls.add("activate"); }
            public void deactivate() { calls.add("deactivate"); }
        };
        // The static flag is reset in finally so it does not carry into other tests.
        SdkCore.loggingEnabled = true;
        try {
            // A message with these fields is expected to call activate once and deactivate never.
            new ControlMessageTask(new ServiceReplyHandler(handler, Looper.getMainLooper()), Message.obtain(null, 3, 1, 0)).run();
        } finally {
            SdkCore.loggingEnabled = false;
        }
        assertEquals(Collections.singletonList("activate"), calls);
    }

    @Test
    public void outsideTheServiceProcessTheCoreHasNoBridgeAndGoesOn() throws Exception {
        ServiceInfo info = app.getPackageManager().getServiceInfo(new ComponentName(app, ApptimizeService.class), 0);
        // Moves the service into another process and rechecks, so the new core is outside it.
        info.processName = "elsewhere";
        shadowOf(app.getPackageManager()).addOrUpdateService(info);
        checkProcessAgain();
        SdkCore core = started();
        // There is no messenger. The calls below must return without throwing, and the test passes
        // if they do.
        assertNull(core.getMessenger());
        core.handleMessage(Message.obtain());
        core.sendMessage(Message.obtain());
        core.recordValue("key", 1);
    }
}
