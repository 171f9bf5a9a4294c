/*
 * Checks that Log2 passes a message to the installed monitor only when its level is at or above
 * the minimum, and only through the release-level calls. After each test the monitor is removed
 * and the minimum is reset, because both are static and would leak into other tests.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Log2Test {
    @After
    public void reset() {
        Log2.setMonitor(null, false);
        Log2.setMinLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }

    @Test
    public void monitorGetsMessagesFromTheMinimumLevelUp() {
        final List<String> received = new ArrayList<String>();
        Log2.setMonitor(new Apptimize.LogMonitor() {
            @Override
            public void log(ApptimizeOptions.LogLevel level, String tag, String msg, Throwable e) {
                // Each entry is level and message, with the throwable's message appended only when
                // one is given.
                received.add(level + ":" + msg + (e == null ? "" : ":" + e.getMessage()));
            }
        }, true);
        Log2.setMinLevel(ApptimizeOptions.LogLevel.WARNING);

        Log2.infoRelease("tag", "below");
        Log2.warningRelease("tag", "at");
        Log2.errorRelease("tag", "above", new RuntimeException("cause"));
        Log2.error("tag", "debug build only");

        // Info is below WARNING and is dropped; the plain error call is expected to produce
        // nothing here either.
        assertEquals(Arrays.asList("WARNING:at", "ERROR:above:cause"), received);
    }
}
