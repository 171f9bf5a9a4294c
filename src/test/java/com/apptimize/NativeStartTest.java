package com.apptimize;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeStartTest {
    @After
    public void stop() {
        Apptimize.shutdown();
    }

    @Test
    public void nativeInitFailsIntoItsCatchAndSetupGoesOn() {
        // The engine stand-in has no native library: the init call fails inside NativeInitTask, not in setup
        Apptimize.setup(RuntimeEnvironment.getApplication(), "00000000-0000-4000-8000-000000000000", null);
        assertNull(NativeBridge.initResult);
        assertNotNull(Apptimize.experimentManager);
    }

    @Test
    public void legacyRuleDropsRecordsOfAnotherApp() {
        // A format-3 rule whose compound predicate holds one record; its app identifier is not this app's
        final JSONObject record = new JSONObject().put("", new JSONObject().put("", new JSONArray()));
        final JSONObject predicate = new JSONObject().put("", new JSONArray().put(record));
        final Rule rule = Rule.fromJson(new JSONObject().put("", new JSONArray().put(predicate)), null);
        assertTrue(((CompoundPredicate) rule.getPredicates().get(0)).getRecords().isEmpty());
    }
}
