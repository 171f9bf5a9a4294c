/*
 * Robolectric tests of the metadata fetch against a local HTTP server that serves a temporary
 * directory holding a metadata.json of {}. Each test starts the SDK with a metadata URL. It
 * records ConfigManager log lines at levels other than DEBUG and WARNING, and every flag set the
 * state listener receives. The asserts then tell which outcome the fetch reached: an unparseable
 * body, a missing file, or a refused connection.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.apptimize.stub.MetadataServer;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private static final String KEY = "00000000-0000-4000-8000-000000000000";
    private HttpServer server;
    private String base;
    private final List<String> logged = new CopyOnWriteArrayList<String>();
    private final List<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> states =
            new CopyOnWriteArrayList<EnumSet<Apptimize.ApptimizeMetadataStateFlags>>();

    @Before
    public void startServer() throws Exception {
        // A body of {} arrives successfully but fails parsing, which is the path the first test
        // expects.
        File dir = Files.createTempDirectory("metadata").toFile();
        Files.write(new File(dir, "metadata.json").toPath(), "{}".getBytes("UTF-8"));
        // Port 0 lets the OS pick a free port, and base is built from the port actually bound.
        server = MetadataServer.start(0, dir);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // stop resets this flag so that it does not carry into later tests.
        SdkConfig.isReady = true;
    }

    @After
    public void stop() {
        Apptimize.shutdown();
        server.stop(0);
        SdkConfig.isReady = false;
    }

    // Starts the SDK against the address, waits for the cache load and the fetch, and delivers the listener calls.
    private void start(String url) {
        // The listener is added before setup, so state changes made during setup can reach it.
        Apptimize.addMetadataStateChangedListener(new Apptimize.MetadataStateChangedListener() {
            @Override
            public void onMetadataStateChanged(EnumSet<Apptimize.ApptimizeMetadataStateFlags> flags) {
                states.add(flags);
            }

            @Override
            public void onApptimizeForegrounded(boolean willRefreshMetadata) {
            }
        });
        Apptimize.setup(RuntimeEnvironment.getApplication(), KEY, new ApptimizeOptions().setMetadataUrl(url)
                .setLogMonitor(new Apptimize.LogMonitor() {
                    @Override
                    public void log(ApptimizeOptions.LogLevel level, String tag, String msg, Throwable e) {
                        // Only ERROR- and INFO-type lines from the ConfigManager tag are kept.
                        // Each is stored as the level plus the exception's simple class name when
                        // there is one, for example "ERROR JSONException".
                        if (ConfigManager.TAG.equals(tag) && level != ApptimizeOptions.LogLevel.DEBUG
                                && level != ApptimizeOptions.LogLevel.WARNING) {
                            logged.add(level + (e == null ? "" : " " + e.getClass().getSimpleName()));
                        }
                    }
                }));
        EventBus.run(ConfigManager.TAG, new Runnable() {
            @Override
            public void run() {
            }
        });
        // REFRESHING must already be cleared here, so every test asserts on a fetch that has
        // finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Apptimize.getInstance());
        assertFalse(Apptimize.getMetadataState().contains(Apptimize.ApptimizeMetadataStateFlags.REFRESHING));
    }

    @Test
    public void fetchReachesTheServerAndEndsInTheParseBranch() {
        start(base + "metadata.json");

        // The body arrived (onSuccess) and ResponseHandleTask logged that it cannot be parsed.
        assertEquals("[ERROR " + JSONException.class.getSimpleName() + "]", logged.toString());
        // At least one state seen included REFRESHING and the last one did not, which shows a
        // refresh started and ended.
        boolean refreshing = false;
        for (EnumSet<Apptimize.ApptimizeMetadataStateFlags> flags : states) {
            refreshing |= flags.contains(Apptimize.ApptimizeMetadataStateFlags.REFRESHING);
        }
        assertTrue(states.toString(), refreshing);
        assertFalse(states.get(states.size() - 1).contains(Apptimize.ApptimizeMetadataStateFlags.REFRESHING));
    }

    @Test
    public void missingFileEndsInOnFailure() {
        start(base + "missing.json");

        // A missing file logs one ERROR with no exception, yet UP_TO_DATE is still set.
        assertEquals("[ERROR]", logged.toString());
        assertTrue(Apptimize.getMetadataState().contains(Apptimize.ApptimizeMetadataStateFlags.UP_TO_DATE));
    }

    @Test
    public void closedPortEndsInOnUnreachable() throws Exception {
        // Binding port 0 and closing the socket at once gives a port with no listener, so the
        // connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();

        start("http://127.0.0.1:" + closedPort + "/metadata.json");

        // An unreachable server logs only at INFO and leaves UP_TO_DATE unset, unlike the
        // missing-file case.
        assertEquals("[INFO]", logged.toString());
        assertFalse(Apptimize.getMetadataState().contains(Apptimize.ApptimizeMetadataStateFlags.UP_TO_DATE));
    }
}
