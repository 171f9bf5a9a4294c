/*
 * Exercises targeting against one fixed SettingsSnapshot, in which attribute "plan" is "gold",
 * group "tags" holds "a" and "b", and the session answers only for "seen". Conditions are built by
 * reflection through a non-public constructor and evaluate to three values: TRUE, FALSE, or null
 * for unknown. RuleEvaluator then combines exclusion and inclusion lists into a RuleResult.
 * RangeMatchFilter admits an allocation only when one of its bounds holds the user's bucket.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TargetingTest {

    /**
     * Reflection is needed because the five-argument constructor is not accessible from the test.
     * The Environment argument is always passed as null, so every condition here is evaluated
     * without one.
     */
    static TargetingCondition condition(ValueType type, ValueSource source, Operator op, Object value) throws Exception {
        Constructor<TargetingCondition> c = TargetingCondition.class.getDeclaredConstructor(
                ValueType.class, ValueSource.class, Operator.class, Object.class, Environment.class);
        c.setAccessible(true);
        return c.newInstance(type, source, op, value, null);
    }

    static SettingsSnapshot settings() {
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("plan", "gold");
        Map<String, Set<String>> groups = new HashMap<String, Set<String>>();
        groups.put("tags", new HashSet<String>(Arrays.asList("a", "b")));
        // has is true only for "seen", while get returns "yes" for any key, so only has decides
        // which keys the session holds.
        ValueLookup session = new ValueLookup() {
            public boolean has(String key) {
                return key.equals("seen");
            }

            public Object get(String key) {
                return "yes";
            }
        };
        // Only the attributes map and the groups map carry data; the other maps are empty.
        return new SettingsSnapshot(session, attributes, new HashMap<String, Object>(),
                new HashMap<String, Boolean>(), groups, null, 0);
    }

    private static Set<String> set(String... items) {
        return new HashSet<String>(Arrays.asList(items));
    }

    @Test
    public void conditionsOfEachTypeAreTrueFalseOrUnknown() throws Exception {
        SettingsSnapshot s = settings();
        LiteralSource plan = new LiteralSource("plan");
        // "plan" holds "gold", so this TRUE expectation requires the equality to ignore case.
        TargetingCondition gold = condition(ValueType.SINGLE, plan, Operator.EQUALS, "GOLD");
        TargetingCondition silver = condition(ValueType.SINGLE, plan, Operator.EQUALS, "silver");
        TargetingCondition missing = condition(ValueType.SINGLE, new LiteralSource("age"), Operator.EQUALS, "1");
        assertEquals(Boolean.TRUE, gold.evaluate(s));
        assertEquals(Boolean.FALSE, silver.evaluate(s));
        // An attribute that is absent gives null (unknown), not FALSE.
        assertNull(missing.evaluate(s));

        assertEquals(Boolean.TRUE, condition(ValueType.LIST, plan, Operator.IN, Arrays.asList("x", "gold")).evaluate(s));
        assertEquals(Boolean.FALSE, condition(ValueType.LIST, plan, Operator.IN, Arrays.asList("x")).evaluate(s));
        // No element equals "gold", but the null element makes the result unknown instead of
        // FALSE.
        assertNull(condition(ValueType.LIST, plan, Operator.IN, Arrays.asList("x", null)).evaluate(s));

        EventValueSource tags = new EventValueSource("tags");
        assertEquals(Boolean.TRUE, condition(ValueType.SET, tags, Operator.INTERSECTS, set("b", "z")).evaluate(s));
        assertEquals(Boolean.FALSE, condition(ValueType.SET, tags, Operator.INTERSECTS, set("z")).evaluate(s));
        // A group that does not exist gives unknown, as a missing attribute does.
        assertNull(condition(ValueType.SET, new EventValueSource("none"), Operator.INTERSECTS, set("z")).evaluate(s));

        // AND with one FALSE child is FALSE, and OR with one TRUE child is TRUE, whatever the
        // order.
        assertEquals(Boolean.FALSE, condition(ValueType.COMPOUND, null, Operator.AND, Arrays.asList(gold, silver)).evaluate(s));
        assertEquals(Boolean.TRUE, condition(ValueType.COMPOUND, null, Operator.OR, Arrays.asList(silver, gold)).evaluate(s));
        // TRUE AND unknown stays unknown. IS_NULL then turns an unknown child into TRUE.
        assertNull(condition(ValueType.COMPOUND, null, Operator.AND, Arrays.asList(gold, missing)).evaluate(s));
        assertEquals(Boolean.TRUE, condition(ValueType.COMPOUND, null, Operator.IS_NULL, Arrays.asList(missing)).evaluate(s));

        assertEquals(Boolean.TRUE, condition(ValueType.LOOKUP, null, Operator.EXISTS, "seen").evaluate(s));
        assertEquals(Boolean.FALSE, condition(ValueType.LOOKUP, null, Operator.HAS_KEY, "other").evaluate(s));
        // EXISTS and HAS_KEY test the session keys; IN is not among the operators a lookup
        // answers, so the result is unknown.
        assertNull(condition(ValueType.LOOKUP, null, Operator.IN, "seen").evaluate(s));
        assertEquals(Boolean.TRUE, condition(ValueType.LOOKUP, null, Operator.INVALID_OPERATOR, "").evaluate(s));
    }

    /**
     * The returned Targeted hands back the given lists as they are, so a test controls both rule
     * lists directly.
     */
    static Targeted rules(final List<TargetingCondition> exclude, final List<TargetingCondition> include) {
        return new Targeted() {
            public List<TargetingCondition> getExclusionRules() {
                return exclude;
            }

            public List<TargetingCondition> getInclusionRules() {
                return include;
            }
        };
    }

    @Test
    public void anExclusionWinsOverAnInclusion() throws Exception {
        TargetingCondition yes = condition(ValueType.SINGLE, new LiteralSource("plan"), Operator.EQUALS, "gold");
        TargetingCondition no = condition(ValueType.SINGLE, new LiteralSource("plan"), Operator.EQUALS, "tin");
        RuleEvaluator evaluator = new RuleEvaluator(settings());

        // Both lists match. The result records both matches, and the exclusion still blocks
        // activation.
        RuleResult both = evaluator.compute(rules(Arrays.asList(yes), Arrays.asList(yes)));
        assertTrue(both.excluded);
        assertTrue(both.included);
        assertFalse(both.activated);

        // A non-matching exclusion lets a matching inclusion activate. An empty exclusion list
        // with a failing inclusion does not activate.
        assertTrue(evaluator.compute(rules(Arrays.asList(no), Arrays.asList(yes))).activated);
        assertFalse(evaluator.compute(rules(Collections.<TargetingCondition>emptyList(), Arrays.asList(no))).activated);
    }

    @Test
    public void rangeFilterAdmitsTheUsersBucketOnlyInsideARange() {
        // The bucket is derived from the app key and the user id, so the test reads it back
        // instead of fixing a number.
        Range user = new Range("app-key", "user-1", new NoOpVisitor());
        int bucket = Range.getBucket(user);
        RangeMatchFilter filter = new RangeMatchFilter();
        RangeMatchFilter.setTarget(filter, user);

        // The second bound of the inside allocation starts at the user's bucket. The outside
        // allocation starts one past it, so only the inside one may admit the user.
        Allocation inside = new Allocation(new Ranges(Arrays.asList(new Bound(0, 0), new Bound(bucket, bucket + 1))),
                Collections.<String, Object>emptyMap(), Collections.<Variant>emptyList());
        Allocation outside = new Allocation(new Ranges(Arrays.asList(new Bound(bucket + 1, Range.BUCKETS))),
                Collections.<String, Object>emptyMap(), Collections.<Variant>emptyList());
        assertTrue(filter.apply(inside));
        assertFalse(filter.apply(outside));
    }

    @Test
    public void aConditionWithNoSourceIsUnknownAndStillDescribed() throws Exception {
        TargetingCondition none = condition(ValueType.SINGLE, null, Operator.EQUALS, "gold");
        assertNull(none.evaluate(settings()));
        // A condition without a source is unknown, yet describeAll still yields a result of length
        // 1 for it.
        assertEquals(1, TargetingCondition.describeAll(Arrays.asList(none), settings()).length());
    }
}
