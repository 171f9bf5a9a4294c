/*
 * Robolectric tests of attributes and the events they queue: setting, reading and removing them
 * through the public API, clearing one scope, the effects of a customer id change, calls routed
 * through the intercept handlers, and a cache iterator taken before a write. Each test runs
 * against a fresh setup and reaches the experiment manager through the static field.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttributesTest {
    private ExperimentManager engine;

    @Before
    public void start() {
        // Setup must come first: the static experiment manager is read only after it.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "00000000-0000-4000-8000-000000000000",
                new ApptimizeOptions());
        engine = Apptimize.experimentManager;
    }

    @After
    public void stop() {
        // Shutting down after each test lets the next setup start anew.
        Apptimize.shutdown();
    }

    private List<String> pendingTypes() throws Exception {
        // Blocks on the future of an empty task on the queue's executor before the pending events
        // are read.
        engine.eventQueue.executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        List<String> types = new ArrayList<String>();
        for (JSONObject entry : engine.eventQueue.getPendingEvents()) {
            types.add(entry.getString("type"));
        }
        return types;
    }

    @Test
    public void userAttributeIsSetReadAndRemoved() {
        Apptimize.setUserAttribute("plan", "gold");
        assertEquals("gold", Apptimize.getUserAttribute("plan"));
        assertEquals(Collections.singletonMap("plan", "gold"), engine.getAttributes());

        Apptimize.removeUserAttribute("plan");
        assertNull(Apptimize.getUserAttribute("plan"));
    }

    @Test
    public void aChangedAttributeRefreshesTheTestsOfStoredMetadata() throws Exception {
        // The state store is private, so reflection is used to put stored metadata in place before
        // the attribute changes.
        Field field = ExperimentManager.class.getDeclaredField("stateStore");
        field.setAccessible(true);
        ((StateStore) field.get(engine)).put(new Experiment("1.0", "hash", "etag", 0L, 0L,
                StateSyncManagerTest.metadata(), new HashSet<Long>(), "app", true));
        final CountDownLatch processed = new CountDownLatch(1);
        Apptimize.addOnExperimentsProcessedListener(new Apptimize.OnExperimentsProcessedListener() {
            public void onExperimentsProcessed() {
                processed.countDown();
            }
        });
        Apptimize.setUserAttribute("plan", "gold");
        // Up to 1000 rounds of 50 ms looper time plus a 20 ms wait, so at most 50 s of main-looper
        // time and 20 s of real waiting, ending early once the listener fires.
        for (int i = 0; i < 1000 && processed.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            processed.await(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, processed.getCount());
    }

    @Test
    public void clearingAScopeKeepsTheOthers() {
        engine.setAttribute(EventType.USER, "plan", "gold");
        engine.setAttribute(EventType.DEVICE, "model", "x");
        // Updating the user scope alone empties the user attributes while the device attribute
        // stays.
        engine.updateAttribute(EventType.USER);
        assertTrue(engine.getAttributes().isEmpty());
        assertEquals(Collections.singletonMap("model", "x"), engine.getDeviceAttributes());
    }

    @Test
    public void customerIdChangeClearsUserScopesAndReachesTheQueue() throws Exception {
        engine.setAttribute(EventType.USER, "plan", "gold");
        engine.setAttribute(EventType.USER_PROPERTIES, "age", 3);
        engine.setAttribute(EventType.DEVICE, "model", "x");

        // A new customer id clears the user and user-properties scopes but keeps the device scope,
        // and queues a USER_CHANGE entry followed by a PREVIOUS_USER entry.
        Apptimize.setCustomerUserId("alice");
        assertTrue(engine.getAttributes().isEmpty());
        assertTrue(engine.getAttributesOf(EventType.USER_PROPERTIES).isEmpty());
        assertEquals(Collections.singletonMap("model", "x"), engine.getDeviceAttributes());
        assertEquals("[USER_CHANGE, PREVIOUS_USER]", pendingTypes().toString());

        engine.setAttribute(EventType.USER, "plan", "gold");
        // The same id again changes nothing: the newly set attribute survives and the queue still
        // holds only the two earlier entries.
        Apptimize.setCustomerUserId("alice");
        assertEquals("gold", Apptimize.getUserAttribute("plan"));
        assertEquals(2, pendingTypes().size());
    }

    @Test
    public void interceptedCallsReachTheEngine() throws Exception {
        EventRouter router = new EventRouter(engine);
        Method method = Object.class.getMethod("toString");

        // Merging a and b then removing a leaves only b in the local scope; the flush below then
        // empties it.
        new MergeAttributesHandler(router).invoke(method, null, new Object[] {new JSONObject("{\"a\":\"1\",\"b\":\"2\"}")});
        new RemoveValueHandler(router).invoke(method, null, new Object[] {"a"});
        assertEquals(Collections.singletonMap("b", "2"), engine.getAttributesOf(EventType.LOCAL));
        new FlushHandler(router).invoke(method, null, new Object[0]);
        assertTrue(engine.getAttributesOf(EventType.LOCAL).isEmpty());

        // Five handlers each send one event, so five are expected once released.
        new SimpleEventHandler(router, EventSource.CUSTOM).invoke(method, null, new Object[] {"opened"});
        new MapEventHandler(router, EventSource.CUSTOM).invoke(method, null, new Object[] {"paid", null});
        new JsonEventHandler(router).invoke(method, null, new Object[] {"viewed", new JSONObject("{\"k\":1}")});
        new ExtraValueEventHandler(router, "value", EventSource.CUSTOM).invoke(method, null, new Object[] {"rated", 5});
        new AttributeEventHandler(router, new String[] {"item"}, "bought", EventSource.CUSTOM)
                .invoke(method, null, new Object[] {"book"});
        // held back while the metadata gives no event types
        assertEquals(0, pendingTypes().size());
        // Allowing every event source releases the five held events.
        engine.eventQueue.setEventTypes(EnumSet.allOf(EventSource.class));
        assertEquals(5, pendingTypes().size());
    }

    @Test
    public void aReadOfTheAttributesOutlivesALaterWrite() {
        QualifiedMap attributes = new QualifiedMap();
        attributes.putAll(EventType.USER, Collections.<String, Object>singletonMap("plan", "gold"));
        // The iterator is taken while the cache holds one entry; after the second putAll it still
        // yields exactly one, so a read in progress does not see the later write.
        Iterator<?> reading = attributes.getCache().entrySet().iterator();
        attributes.putAll(EventType.USER, Collections.<String, Object>singletonMap("age", 3));
        reading.next();
        assertFalse(reading.hasNext());
    }
}
