/*
 * Exercises the public Apptimize calls after setup with default options, and shuts everything down
 * after each test. The tests cover defaults when no metadata has loaded, runTest rethrowing,
 * forced variants written into the experiment manager's private state store, and the
 * metadata-state and enrollment listeners. They also check that event properties are kept by
 * filterKeys. Listener output is collected in heard, and the Robolectric main looper is idled
 * before the result is checked.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExperimentServicesTest {
    private static final String KEY = "00000000-0000-4000-8000-000000000000";
    /**
     * Listener callbacks append here in the order they arrive. JUnit builds a new test instance
     * for each test, so the list starts empty.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void start() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), KEY, new ApptimizeOptions());
    }

    @After
    public void stop() {
        Apptimize.shutdown();
    }

    private static void idle() {
        // Runs everything currently queued on the Robolectric main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withNoMetadataTheJobsGiveDefaultsAndEmptyInfos() {
        // With no metadata, each getter returns the default it was given. The flag reads off,
        // every info collection is empty, and the state lacks AVAILABLE.
        assertEquals(7, Apptimize.getIntVariable("count", 7));
        assertEquals("hello", Apptimize.getStringVariable("title", "hello"));
        assertFalse(Apptimize.isFeatureFlagOn("flag"));
        assertTrue(Apptimize.getTestInfo().isEmpty());
        assertTrue(Apptimize.getInstantUpdateAndWinnerInfo().isEmpty());
        assertTrue(Apptimize.getVariants().isEmpty());
        assertFalse(Apptimize.getMetadataState().contains(Apptimize.ApptimizeMetadataStateFlags.AVAILABLE));
    }

    @Test
    public void aCodeBlockTestRunsTheBaselineAndRethrowsWhatItThrows() {
        final IllegalStateException failure = new IllegalStateException();
        // If runTest returns normally, control reaches the AssertionError below. The catch returns
        // only after checking that the very same exception came back.
        try {
            Apptimize.runTest("test", new ApptimizeTest() {
                @Override
                public void baseline() {
                    throw failure;
                }
            });
        } catch (IllegalStateException e) {
            assertSame(failure, e);
            return;
        }
        throw new AssertionError("not rethrown");
    }

    @Test
    public void forcingAndClearingAVariantChangesTheStoredOverrideIds() throws Exception {
        // stateStore is private, so it is read by reflection to look at the stored override ids.
        Field field = ExperimentManager.class.getDeclaredField("stateStore");
        field.setAccessible(true);
        StateStore store = (StateStore) field.get(Apptimize.experimentManager);
        // Just enough metadata to store an experiment: no names, an empty JSON object, revision 1
        // and no conditions.
        MetaData metadata = new MetaData() {
            public List<String> getNames() {
                return Collections.emptyList();
            }

            protected JSONObject toJson() {
                return new JSONObject();
            }

            public int getRevision() {
                return 1;
            }

            public List<Condition> getConditions() {
                return Collections.emptyList();
            }
        };
        // The experiment starts with an empty id set. forceVariant(42) puts 42 into it, and
        // clearAllForcedVariants empties it again.
        store.put(new Experiment("name", "type", "", 0L, 0L, metadata, new HashSet<Long>(), null, true));

        Apptimize.forceVariant(42L);
        assertEquals(Collections.singleton(42L), store.getExperiment().getUserIds());
        Apptimize.clearAllForcedVariants();
        assertTrue(store.getExperiment().getUserIds().isEmpty());
    }

    @Test
    public void theMetadataStateListenerSeesTheFlagsChange() {
        EventBus.run(ConfigManager.TAG, new NoOpTask(Apptimize.experimentManager));
        Apptimize.addMetadataStateChangedListener(new Apptimize.MetadataStateChangedListener() {
            @Override
            public void onMetadataStateChanged(EnumSet<Apptimize.ApptimizeMetadataStateFlags> flags) {
                heard.add(flags.toString());
            }

            @Override
            public void onApptimizeForegrounded(boolean willRefreshMetadata) {
            }
        });
        // The first STALE update and idle flush any earlier notification, and heard is then
        // cleared.
        Apptimize.experimentManager.updateMetadataState(EnumSet.of(RunMode.STALE));
        idle();
        heard.clear();
        // Three updates give two notifications. The repeated REFRESHING is not reported again, and
        // STALE maps to an empty flag set.
        Apptimize.experimentManager.updateMetadataState(EnumSet.of(RunMode.REFRESHING));
        Apptimize.experimentManager.updateMetadataState(EnumSet.of(RunMode.REFRESHING));
        Apptimize.experimentManager.updateMetadataState(EnumSet.of(RunMode.STALE));
        idle();
        assertEquals("[[REFRESHING, UP_TO_DATE], []]", heard.toString());
    }

    @Test
    public void enrollmentListenersHearTheTestsTheUserEntersAndLeaves() {
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(ApptimizeTestInfo testInfo) {
                heard.add("in " + testInfo.getTestName() + "/" + testInfo.getEnrolledVariantName());
            }

            @Override
            public void onUnenrolledInTest(ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
                heard.add("out " + testInfo.getTestName());
            }
        });
        // Test id 5, named "colors", with no exclusion rules and an empty rule list.
        final ExperimentGroup test = new ExperimentGroup(5L, "colors", "colorsKey", 1L, 0L, null,
                new ExclusionRuleList(Collections.<TargetingCondition>emptyList()), RuleList.EMPTY);
        // Only id 9 resolves, to variant "blue" of that test. Every other id gives null.
        MetaDataV4 metadata = new MetaDataV4() {
            @Override
            public Variant findVariant(long id) {
                return id == 9L ? new Variant(9L, 2, "blue", test, Collections.<StylesEvent>emptyList()) : null;
            }
        };
        // A process state that is enrolled in variant 9 only.
        ProcessState state = new ProcessState(new Experiment("name", "type", "", 0L, 0L, metadata,
                new HashSet<Long>(), null, true), Collections.<String, ExperimentValue>emptyMap(),
                Collections.<String, ExperimentValue>emptyMap(), Collections.<String, Long>emptyMap(),
                Collections.singleton(9L), Collections.<String>emptySet(), Collections.<Condition>emptyList());

        // Going from null to the state enrolls the user, and going from the state to null
        // unenrolls them. The callbacks are expected in that order.
        Apptimize.experimentManager.diffSnapshots(null, state);
        Apptimize.experimentManager.diffSnapshots(state, null);
        idleUntil(2);
        assertEquals("[in colors/blue, out colors]", heard.toString());
    }

    @Test
    public void eventPropertiesAreKeptWhileTheEventTypesAreUnknown() {
        // An entry whose property object holds c1.
        JSONObject entry = new JSONObject().put("", new JSONObject().put("c1", 1));
        // No metadata has loaded, so no event types are known, and filtering must leave c1 in
        // place.
        Apptimize.experimentManager.filterKeys(Collections.singletonList(entry));
        assertTrue(entry.getJSONObject("").has("c1"));
    }

    private void idleUntil(int count) {
        // Waits at most about one second: up to 100 rounds of sleeping 10 ms and idling. It stops
        // early once count messages are heard.
        for (int n = 0; n < 100 && heard.size() < count; n++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // On interrupt it stops waiting, and the assertion sees whatever has arrived.
                return;
            }
            idle();
        }
    }
}
