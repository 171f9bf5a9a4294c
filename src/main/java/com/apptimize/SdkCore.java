/*
 * Coordinates the SDK runtime: handlers by type, a file lock, a transport and a messenger bridge.
 * The constructor installs in-memory defaults, so calls made before start still have a target.
 * start needs an Application context. It swaps in a pid file lock unless the lock path is a
 * directory, creates a service bridge only in the main process, and starts a MessageHandler
 * transport. Most public methods delegate to the current transport or bridge, and bridge calls do
 * nothing when there is no bridge.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SdkCore {
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode("")
    };
    /**
     * Static, so the process check is computed once and shared by every instance.
     */
    private static boolean mainProcessCached = false;
    private static boolean mainProcessChecked = false;
    public static boolean loggingEnabled = false;
    private ErrorReporter errorReporter;
    /**
     * Keyed by type; registering an existing type replaces its invoker, and getHandler returns
     * null for an unknown type.
     */
    private Map<String, CrossProcessInvoker> handlers;
    private boolean started = false;
    private AbstractFileLock fileLock;
    private Context context;
    private MessengerBridge serviceBridge;
    private Transport transport;
    /**
     * Makes shutdown run the transport shutdown at most once.
     */
    private boolean shutdownRequested = false;

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public SdkCore(ErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
        // Defaults used until start replaces the lock, transport and bridge.
        this.fileLock = new InMemoryLock();
        this.handlers = new HashMap<String, CrossProcessInvoker>();
        this.transport = new TrackingAdapter(this);
        this.serviceBridge = new DefaultMessengerBridge();
    }

    public void registerHandler(String type, CrossProcessInvoker handler) {
        handlers.put(type, handler);
    }

    public void start(Context context) {
        // A non-Application context is rejected before any field changes.
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException(strings[2]);
        }
        this.context = context;

        File lockFile = new File(context.getFilesDir(), strings[1]);
        // isDirectory is also false when nothing exists at the path, so the pid lock is the usual
        // case; only an existing directory keeps the in-memory lock.
        if (!lockFile.isDirectory()) {
            fileLock = new PidFileLock(lockFile);
        }
        // started is set first because isMainProcess returns true, without checking, while started
        // is false.
        started = true;
        // The bridge is null outside the main process, which turns the messaging methods into
        // no-ops.
        serviceBridge = isMainProcess() ?
          new ServiceBridgeImpl(this, context, errorReporter) :
          null;
        // Replaces the constructor's TrackingAdapter, so later log and settings calls reach the
        // started MessageHandler.
        transport = new MessageHandler(this, context, errorReporter);
        transport.start();
    }

    public Messenger getMessenger() {
        // Returns null before start or outside the main process.
        if (!started || serviceBridge == null) {
            return null;
        }
        return serviceBridge.getMessenger();
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isMainProcess() {
        // Before start this returns true and caches nothing; afterwards it compares the service's
        // declared process name with the current process name.
        if (!started) {
            return true;
        }

        if (!mainProcessChecked) {
            mainProcessCached = AppEnvironment.getServiceProcessName(context, ApptimizeService.class.getName())
              .equals(AppEnvironment.getCurrentProcessName(context));
            mainProcessChecked = true;
        }
        return mainProcessCached;
    }

    public void verifyService() {
        if (!isMainProcess()) {
            SdkLog.error(logTag, strings[0], new Exception());
            errorReporter.report(EventType.SERVICE_PROCESS_MISMATCH, new Exception());
        }
    }

    /**
     * If lock throws, run is skipped. unlock runs in finally, so the lock is released even when
     * run throws. An IOException from locking or unlocking is logged and reported, not rethrown.
     */
    public void runLocked(FeatureFlags flags) {
        try {
            fileLock.lock();
            try {
                flags.run();
            } finally {
                fileLock.unlock();
            }
        } catch (IOException e) {
            SdkLog.error(logTag, strings[3], e);
            errorReporter.report(EventType.FILE_LOCK_FAILED, e);
        }
    }

    /**
     * Delegates to the current transport; before start that is the TrackingAdapter.
     */
    public void queueLog(String level, String logLine, long millisSinceEpoch, Object[] objects) {
        transport.queueLog(level, logLine, millisSinceEpoch, objects);
    }

    public void log(String level, String logLine, long millisSinceEpoch, Object[] objects) {
        transport.log(level, logLine, millisSinceEpoch, objects);
    }

    /**
     * Messages are dropped silently when there is no bridge.
     */
    void handleMessage(Message message) {
        if (serviceBridge == null) {
            return;
        }
        serviceBridge.onReceive(message);
    }

    public void sendMessage(Message message) {
        if (serviceBridge == null) {
            return;
        }
        serviceBridge.onSend(message);
    }

    public void recordValue(String key, long value) {
        // Unlike sendMessage, this also requires start to have run.
        if (!started || serviceBridge == null) {
            return;
        }
        serviceBridge.onCommitted(key, value);
    }

    public void setSettings(Settings settings) {
        transport.applySettings(settings);
    }

    public void pause() {
        transport.pause();
    }

    public void resume() {
        transport.resume();
    }

    public int getState() {
        return transport.getState();
    }

    CrossProcessInvoker getHandler(String type) {
        return handlers.get(type);
    }

    public void shutdown() {
        // Later calls return at once without touching the transport.
        if (shutdownRequested) {
            return;
        }
        shutdownRequested = true;

        transport.shutdown();
    }

    private static final String logTag = SdkCore.class.getSimpleName();
}
