/*
 * Tests persistence helpers: the cached device guid and the attribute store's save cycle on an
 * in-memory MapStore. It also checks what callers see when a database store cannot open, and that
 * one state store's markers do not disable the next. The Environment here has no core.
 * saveAttribute counts commits through an onCommitted override.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Environment env = new Environment(null, new ErrorReporter());
    /**
     * Raised once for each onCommitted call on the store built in saveAttribute.
     */
    private int commits;

    @Test
    public void deviceGuidIsWrittenOnceAndReadBack() {
        // The first call creates and stores a guid, and the second call reads back the same value.
        String guid = AppEnvironment.loadCachedValue(app, env);
        assertNotNull(guid);
        assertEquals(guid, AppEnvironment.loadCachedValue(app, env));
    }

    @Test
    public void saveCycleHandsAttributesToTheStoreAndTellsTheTarget() {
        MapStore store = new MapStore();
        // One attribute set gives exactly one commit and one stored value, and that value contains
        // "gold".
        saveAttribute(store);
        assertEquals(1, commits);
        assertEquals(1, store.values.size());
        assertTrue(store.values.values().iterator().next().contains("gold"));
    }

    @Test
    public void storeThatCannotOpenLeavesItsCallersRunning() {
        // One worker thread with an unbounded queue.
        Store store = DatabaseHelper.getInstance(app, StoreType.DEFAULT,
                new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
        // Even here the commit callback fires once, so callers keep going.
        saveAttribute(store);
        assertEquals(1, commits);
        // Flushing must not throw. Nothing is loaded, so both the experiment and the stored state
        // read null.
        StateStore state = new StateStore(store, env, true);
        state.flush();
        assertNull(state.getExperiment());
        assertNull(store.load());
    }

    @Test
    public void secondStartIsNotDisabledByItsOwnMarkers() {
        // Two state stores are built one after the other with the same arguments. Neither is
        // disabled by what the first one left behind.
        assertFalse(new ApptimizeStateStore(app, env, true, false).isDisabled());
        assertFalse(new ApptimizeStateStore(app, env, true, false).isDisabled());
    }

    private void saveAttribute(Store store) {
        // Counts each commit and then calls super so the normal handling still runs.
        AttributeStore attributes = new AttributeStore(store, env) {
            @Override
            public synchronized void onCommitted() {
                commits++;
                super.onCommitted();
            }
        };
        attributes.setAttributes(EventType.USER, Collections.<String, Object>singletonMap("plan", "gold"));
        // Moves the main looper 2 seconds ahead, so a save delayed by up to that long gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // A store kept in a map
    static class MapStore implements Store, StorageProvider, StoreTransaction, Storage {
        /**
         * Holds every put. recreate clears it and count reports its size. The entry and state
         * methods hold nothing.
         */
        final Map<String, String> values = new HashMap<String, String>();

        public JSONObject load() { return null; }
        public StorageProvider getProvider() { return this; }
        public void recreate() { values.clear(); }
        public Storage createStorage() { return this; }
        public StoreTransaction createTransaction() { return this; }
        public String get(String key) { return values.get(key); }
        public void put(String key, String value) { values.put(key, value); }
        public void remove(String key) { values.remove(key); }
        public JSONObject readState() { return null; }
        public List<JSONObject> readEntries() { return null; }
        public void add(List<Flags> entries) { }
        public void remove(List<JSONObject> entries) { }
        public int count() { return values.size(); }
        public void commit() { }
        public void end() { }
    }
}
