/*
 * Checks which entries an event queue leaves pending after records, customer-id changes,
 * throttling, a backwards clock step and a sent batch. The queue sits on a database-backed store
 * that runs on a one-thread pool. Each test calls queue methods and then reads the pending entries
 * through pending(), which first waits on the queue's own executor. The queue's executor is shut
 * down after every test.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventQueueTest {
    /**
     * A new queue is built for each test in setUp.
     */
    private EventQueue queue;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ErrorReporter reporter = new ErrorReporter();
        Environment environment = new Environment(new SdkCore(reporter), reporter);
        // Executors.newFixedThreadPool returns a ThreadPoolExecutor, so the cast holds.
        Store store = DatabaseHelper.getInstance(app, StoreType.DEFAULT,
                (ThreadPoolExecutor) Executors.newFixedThreadPool(1));
        queue = new EventQueue(environment, store);
    }

    @After
    public void tearDown() {
        // shutdownNow stops the queue's worker so its thread does not outlive the test.
        queue.executor.shutdownNow();
    }

    private List<JSONObject> pending() throws Exception {
        // Submits an empty task and blocks on get(). On an executor that runs tasks in order, work
        // queued before it has finished by the time the pending entries are read.
        queue.executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        return queue.getPendingEvents();
    }

    /**
     * Keeps the "type" of each entry in list order. getString throws if an entry has no type.
     */
    private static List<String> types(List<JSONObject> entries) {
        List<String> types = new ArrayList<String>();
        for (JSONObject entry : entries) {
            types.add(entry.getString("type"));
        }
        return types;
    }

    @Test
    public void trackedEventsAreStampedAndPending() throws Exception {
        // Two entries come from the customer id and two from the records: 2 + 2 = 4. Their
        // sequence numbers run 1 to 4, in order.
        queue.setCustomerId("user-1");
        queue.record("first", EventSource.CUSTOM, new HashMap<String, Object>());
        queue.record("second", EventSource.CUSTOM, null);
        List<JSONObject> entries = pending();
        assertEquals(4, entries.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, Flags.readSequence(entries.get(i)));
            assertTrue(Flags.readTimestamp(entries.get(i)) > 0);
        }
        // The last entry is the second record. It is a MAP entry that carries the user id set
        // before it.
        assertEquals("MAP", entries.get(3).getString("type"));
        assertEquals("user-1", Flags.readUserId(entries.get(3)));
        assertTrue(queue.hasUnsentEvents());
    }

    @Test
    public void userChangeAddsTwoEntries() throws Exception {
        queue.setCustomerId("user-2");
        assertEquals("[USER_CHANGE, PREVIOUS_USER]", types(pending()).toString());
        // Setting the same id a second time adds nothing, so the count stays at 2.
        queue.setCustomerId("user-2");
        assertEquals(2, pending().size());
    }

    @Test
    public void overThousandPendingAddsThrottleAndRefusesTheRest() throws Exception {
        // There are 1005 records, but only 1000 entries stay pending: 999 events and then one
        // THROTTLE entry in slot 999. The other records are refused.
        for (int i = 0; i < 1005; i++) {
            queue.record("event", EventSource.CUSTOM, null);
        }
        List<JSONObject> entries = pending();
        assertEquals(1000, entries.size());
        assertEquals("THROTTLE", entries.get(999).getString("type"));
    }

    @Test
    public void clockJumpBackAddsRangeEntry() throws Exception {
        // The clock is set by hand: prepare stamps each spec, then the second spec is moved 60000
        // ms before the first, and the uploader is fed directly.
        MapSpec<?> now = MapPayload.create().setEvent("now", EventSource.CUSTOM);
        queue.prepare(now);
        queue.uploader.addEntry(now, Priority.NORMAL);
        MapSpec<?> earlier = MapPayload.create().setEvent("earlier", EventSource.CUSTOM);
        queue.prepare(earlier);
        earlier.setClockTime(now.getClockTime() - 60000);
        queue.uploader.addEntry(earlier, Priority.NORMAL);
        assertEquals("[MAP, RANGE, MAP]", types(pending()).toString());
    }

    @Test
    public void markSentRemovesSentEntriesAndQueuesSummary() throws Exception {
        queue.record("a", EventSource.CUSTOM, null);
        queue.record("b", EventSource.CUSTOM, null);
        List<JSONObject> sent = pending();
        // A connection whose network methods do nothing. After markSent, the two sent entries are
        // gone and a single SUMMARY entry is pending.
        queue.markSent(sent, new HttpURLConnection(new URL("http://127.0.0.1/")) {
            @Override
            public void connect() throws IOException {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        });
        assertEquals("[SUMMARY]", types(pending()).toString());
    }
}
