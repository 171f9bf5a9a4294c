/*
 * Checks that the log monitor only gets release-level messages at or above the minimum level, with
 * the throwable's message added for errors. The level is set to WARNING, so "below" is dropped and
 * the debug-only error call is expected not to reach the monitor. After each test the monitor and
 * level are reset, because they are set through static calls.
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
public class SdkLogTest {
    @After
    public void reset() {
        SdkLog.setMonitor(null, false);
        SdkLog.setMinLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }

    @Test
    public void monitorGetsMessagesFromTheMinimumLevelUp() {
        final List<String> received = new ArrayList<String>();
        SdkLog.setMonitor(new Apptimize.LogMonitor() {
            @Override
            public void log(ApptimizeOptions.LogLevel level, String tag, String msg, Throwable e) {
                // Formats each message as level:msg, plus :cause when a throwable is given, e.g.
                // "ERROR:above:cause".
                received.add(level + ":" + msg + (e == null ? "" : ":" + e.getMessage()));
            }
        }, true);
        SdkLog.setMinLevel(ApptimizeOptions.LogLevel.WARNING);

        SdkLog.infoRelease("tag", "below");
        SdkLog.warningRelease("tag", "at");
        SdkLog.errorRelease("tag", "above", new RuntimeException("cause"));
        SdkLog.error("tag", "debug build only");

        assertEquals(Arrays.asList("WARNING:at", "ERROR:above:cause"), received);
    }
}
