/*
 * Runs the SDK's view tracking on a Robolectric activity. Before each test the SDK is set up, its
 * tracker is taken and an activity holding a label and a button is resumed. After each test the
 * SDK is shut down. Because updates are posted rather than run inline, each postUpdate is followed
 * by draining the main looper. The tests check wrapping, a bound text value being applied,
 * reapplied and released, capture building, and cache and binding-key behaviour.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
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
public class ViewTrackerTest {
    private ViewTracker tracker;
    private Activity activity;
    private TextView label;
    private Button button;

    @Before
    public void resumeActivity() {
        // setup has to run before Apptimize.viewTracker is read on the next line.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "00000000-0000-4000-8000-000000000000",
                new ApptimizeOptions());
        tracker = Apptimize.viewTracker;
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        LinearLayout layout = new LinearLayout(activity);
        label = new TextView(activity);
        label.setText("A");
        button = new Button(activity);
        layout.addView(label);
        layout.addView(button);
        activity.setContentView(layout);
        // Making the activity visible attaches its window. The idle call then runs the callbacks
        // that this posts, so the tracker has seen the views before a test starts.
        controller.start().resume().visible();
        idle();
    }

    @After
    public void stop() {
        Apptimize.shutdown();
    }

    /**
     * Runs every task queued on the main looper, including any updates the tracker has posted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resumedActivityHasItsViewsWrapped() {
        // The activity's decor view is the only tracked root. Each child in the tree gets its own
        // wrapper.
        assertEquals(1, tracker.getAllViews().size());
        assertNotNull(tracker.wrapperFactory.getWrapper(activity.getWindow().getDecorView()));
        assertNotNull(tracker.wrapperFactory.getWrapper(label));
        assertNotNull(tracker.wrapperFactory.getWrapper(button));
    }

    @Test
    public void boundValueIsAppliedKeptAndRemoved() {
        // The binding maps the single value "label" straight through to
        // TextView.setText(CharSequence).
        tracker.wrapperFactory.getRegistry().registerAndBind(Bindings.create("label", ValueType.SINGLE,
                IdentityConverter.of(CharSequence.class),
                Reflection.findMethod(TextView.class, CharSequence.class, "setText")));
        tracker.idSource.update(Collections.<Condition>singletonList(
                new PropertyCondition(new JSONObject(), "label", "B", ValueType.SINGLE)));
        tracker.postUpdate();
        idle();
        assertEquals("B", label.getText().toString());

        // A change made outside the tracker is overwritten by the next update while the condition
        // still holds.
        label.setText("A");
        tracker.postUpdate();
        idle();
        assertEquals("B", label.getText().toString());

        // With an empty condition list the binding is released, so a later manual "A" is left as
        // it is.
        tracker.idSource.update(Collections.<Condition>emptyList());
        tracker.postUpdate();
        idle();
        label.setText("A");
        tracker.postUpdate();
        idle();
        assertEquals("A", label.getText().toString());
    }

    @Test
    public void captureHoldsTheActivityTree() throws Exception {
        JSONArray tree = tracker.collectViewData(activity);
        assertEquals(1, tree.length());
        assertNotNull(tree.getJSONObject(0));

        Bitmap shot = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        CaptureManager capture = tracker.captureManager;
        assertNotNull(capture.buildCapture(shot, activity.getResources().getDisplayMetrics(), 1, tree));
        try {
            // Without a bitmap and metrics, buildCapture must throw CaptureException.
            // assertTrue(false) fails the test if it returns instead.
            capture.buildCapture(null, null, 2, tree);
            assertTrue(false);
        } catch (CaptureException expected) {
            // no screenshot yet: the capture is retried
        }
    }

    @Test
    public void cachedKeysAreACopyAndEqualBindingsAreOneKey() {
        KeyedCache<String> cache = new KeyedCache<String>(false);
        cache.putNode("a", null);
        cache.putNode("b", null);
        // The keys "ac" and "bc" are added while iterating. Ending with four keys shows the loop
        // visited only the two keys that existed when it began.
        for (String key : cache.keys()) {
            cache.putNode(key + "c", null);
        }
        assertEquals(4, cache.keys().size());

        JsonMap binding = new JsonMap(Collections.<String, Object>singletonMap("id", "label"));
        JsonMap same = new JsonMap(Collections.<String, Object>singletonMap("id", "label"));
        // Two maps with equal contents form one set entry, so their equals and hashCode follow the
        // contents.
        assertEquals(1, new HashSet<JsonMap>(Arrays.asList(binding, same)).size());
    }
}
