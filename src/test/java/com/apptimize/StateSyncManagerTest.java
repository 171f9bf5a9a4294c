/*
 * Tests the state sync manager's refresh and the diff between process states, using metadata built
 * by reflection. The metadata holds one test: variant 11 owns every bucket, and a filter adds a
 * banner style. refresh stores an experiment in a state store backed by proxy stores that hold
 * nothing. It then runs syncAndApply and returns the first new state a listener receives.
 * Allocation parameters reach the parameters map through the mapper.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateSyncManagerTest {
    /**
     * An empty parameter map for allocations that set none.
     */
    private static final Map<String, Object> NONE = Collections.emptyMap();
    /**
     * Filled by the mapper with allocation parameters during a refresh.
     */
    private final Map<String, Object> parameters = new HashMap<String, Object>();

    // Metadata with one test: variant 11 takes every bucket, variant 12 none; a targeted value outside it
    static MetaDataV4 metadata() throws Exception {
        ExclusionRuleList noRules = new ExclusionRuleList(Collections.<TargetingCondition>emptyList());
        ExperimentGroup test = new ExperimentGroup(7L, "test", "key", 1L, null, null, noRules, RuleList.EMPTY);
        // One range from 0 to Range.BUCKETS covers every bucket. It sets p = 1 and gives variant
        // 11 the variable color = red.
        test.allocations.add(new Allocation(new Ranges(Arrays.asList(new Bound(0, Range.BUCKETS))),
                Collections.<String, Object>singletonMap("p", 1), Arrays.asList(new Variant(11L, 1, "A", test,
                Arrays.<StylesEvent>asList(new Variable("color", "red"))))));
        // With no ranges, no user can land in variant 12.
        test.allocations.add(new Allocation(new Ranges(Collections.<Bound>emptyList()), NONE,
                Arrays.asList(new Variant(12L, 2, "B", test, Collections.<StylesEvent>emptyList()))));
        // The filter carries the test and a style, banner = true.
        Filter filter = new Filter(noRules, RuleList.EMPTY, Arrays.asList(test),
                Arrays.<StylesEvent>asList(new Variable("banner", true)));
        // The constructor is not public, so it is reached by reflection.
        Constructor<MetaDataV4> c = MetaDataV4.class.getDeclaredConstructor(int.class, String.class,
                int.class, List.class, List.class, ExclusionRuleList.class, RuleList.class, List.class,
                List.class, List.class, List.class);
        c.setAccessible(true);
        List<Object> none = Collections.emptyList();
        return c.newInstance(4, "app", 3, none, Arrays.asList("k"), noRules, RuleList.EMPTY, none,
                Arrays.asList(filter), none, none);
    }

    // A store with nothing in it: every call answers null, or an empty part of the same kind
    static <T> T empty(final Class<T> type) {
        // Each call on the proxy returns null, or another empty proxy when the method returns an
        // interface.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> method.getReturnType().isInterface() ? empty(method.getReturnType()) : null));
    }

    // Refreshes from a stored envelope with the given metadata; returns the state the listeners got
    private ProcessState refresh(MetaData stored) throws Exception {
        Environment env = new Environment(null, new ErrorReporter());
        StateStore state = new StateStore(empty(Store.class), env, false);
        state.put(new Experiment("1.0", "hash", "etag", 0L, 0L, stored, new HashSet<Long>(), "app", true));
        // The mapper copies each applied parameter map into parameters.
        StateSyncManager manager = new StateSyncManager(state, empty(Store.class), empty(Store.class),
                Collections.<Preprocessor>emptyList(), null, new Mapper() {
                    public void apply(Map<String, Object> p) {
                        parameters.putAll(p);
                    }
                }, new FlagStore(), "app-key", "user", "1.0", env, new Clock());
        // The listener hands each new state to this queue.
        final BlockingQueue<ProcessState> changes = new LinkedBlockingQueue<ProcessState>();
        manager.addListener(new SyncCallback() {
            public void onChange(ProcessState oldState, ProcessState newState, ChangeOrigin origin) {
                changes.add(newState);
            }

            public void onResult(boolean isSuccess, ExperimentResults experimentData) {
            }

            public void onComplete() {
            }
        });
        // Applies empty results, with no forced ids.
        manager.syncAndApply(new ExperimentResults(new HashMap<Long, VariantResult>(), new ArrayList<VariantResult>(), -1L),
                new HashSet<Long>(), false, TargetingTest.settings(), new FeatureFlags() { });
        // Waits up to 30 seconds and returns null if no change came.
        return changes.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void refreshWithoutStoredMetadataGivesAnEmptyStateToTheListeners() throws Exception {
        // With no metadata stored, the state has no experiments and is not ready.
        ProcessState state = refresh(null);
        assertTrue(state.getExperimentIds().isEmpty());
        assertFalse(state.getStatus().isReady());
    }

    @Test
    public void refreshPutsTheUserInTheVariantOfTheirBucket() throws Exception {
        // The one range covers every bucket, so the user is enrolled in 11. color comes from that
        // variant, and banner comes from the filter. p comes from the allocation through the
        // mapper.
        ProcessState state = refresh(metadata());
        assertEquals(Collections.singleton(11L), state.getEnrolledTestIds());
        assertEquals("red", state.getVariables().get("color").getValue());
        assertEquals(Long.valueOf(11L), state.getTestIdsByKey().get("color"));
        assertEquals(true, state.getStyles().get("banner").getValue());
        assertEquals(1, parameters.get("p"));
    }

    @Test
    public void notifyChangesReportsTheAddedAndTheRemovedVariant() throws Exception {
        Experiment experiment = new Experiment("1.0", "h", "e", 0L, 0L, metadata(), new HashSet<Long>(), "a", true);
        Map<String, ExperimentValue> no = Collections.emptyMap();
        // The old state is enrolled in 11, named A, and the new one in 12, named B.
        ProcessState old = new ProcessState(experiment, no, no, Collections.<String, Long>emptyMap(),
                Collections.singleton(11L), Collections.<String>emptySet(), Collections.<Condition>emptyList());
        ProcessState updated = new ProcessState(experiment, no, no, Collections.<String, Long>emptyMap(),
                Collections.singleton(12L), Collections.<String>emptySet(), Collections.<Condition>emptyList());
        final List<String> seen = new ArrayList<String>();
        ProcessState.notifyChanges(old, updated, new StateDiffListener(null) {
            void onAdded(Variant variant) {
                seen.add("+" + variant.getVariantName());
            }

            void onRemoved(Variant variant) {
                seen.add("-" + variant.getVariantName());
            }
        });
        // The removed variant is reported before the added one.
        assertEquals(Arrays.asList("-A", "+B"), seen);
    }
}
