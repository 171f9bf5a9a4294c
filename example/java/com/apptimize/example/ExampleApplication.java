package com.apptimize.example;

import android.app.Application;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.stub.DashboardServer;
import com.apptimize.stub.MetadataServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A host app that starts the SDK when it starts.
 */
public class ExampleApplication extends Application {
    /** A made-up app key in the form the SDK expects. */
    public static final String APP_KEY = "6f1c2a52-3b7e-4c1d-9a8e-2f5d7c9b1e40";

    /** The stand-in dashboard (stubs/), started before setup. */
    public static DashboardServer dashboard;

    /** What the SDK logged, for {@link RunExample} to print. */
    public static final List<String> log = new ArrayList<String>();

    @Override
    public void onCreate() {
        super.onCreate();
        Apptimize.addMetadataStateChangedListener(new Apptimize.MetadataStateChangedListener() {
            @Override
            public void onMetadataStateChanged(EnumSet<Apptimize.ApptimizeMetadataStateFlags> flags) {
                synchronized (log) {
                    log.add("metadata state " + flags);
                }
            }

            @Override
            public void onApptimizeForegrounded(boolean willRefreshMetadata) {
            }
        });
        ApptimizeOptions options = new ApptimizeOptions()
                .setMetadataUrl(startMetadataServer())
                .setDashboardUrl(startDashboard())
                .setLogLevel(ApptimizeOptions.LogLevel.VERBOSE)
                .setLogMonitor(new Apptimize.LogMonitor() {
                    @Override
                    public void log(ApptimizeOptions.LogLevel level, String tag, String msg, Throwable e) {
                        synchronized (log) {
                            log.add(level + " " + tag + " " + msg + (e == null ? "" : " (" + e + ")"));
                        }
                    }
                });
        Apptimize.setup(this, APP_KEY, options);
    }

    /** Starts the stand-in dashboard on a free port of 127.0.0.1; returns its address. */
    private static String startDashboard() {
        dashboard = new DashboardServer(0);
        dashboard.start();
        for (int i = 0; i < 100 && dashboard.getPort() == 0; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return dashboard.getEndpoint();
    }

    /** Starts the stand-in metadata server (stubs/) on a free port of 127.0.0.1; returns its metadata address. */
    private static String startMetadataServer() {
        try {
            HttpServer server = MetadataServer.start(0, new File("stubs/metadata"));
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/metadata.json";
        } catch (IOException e) {
            return null;
        }
    }
}
