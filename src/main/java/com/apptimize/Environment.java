/*
 * Builds and holds the parts the SDK shares: a clock, a main-thread handler, one worker thread,
 * timers, the run switch and the current session. The inner classes use these through the
 * enclosing instance. RunConfig sends tasks to the worker or the main thread, Timers makes
 * main-thread timers and remembers them so they can be cancelled, and both RunConfig and Queue
 * wrap each task in GuardedRunTask. shutdown() turns the switch off and then stops the timers and
 * the worker.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The parts that the SDK's classes share: clock, timers, executors, switches, reporters and the
 * current session. {@link Apptimize#setup} builds one.
 */
public class Environment {
    private final ErrorReporter errorReporter;
    private final Clock clock = new Clock();
    /**
     * Tied to the main looper, so anything posted here, including SessionTimer callbacks, runs on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so WORKER tasks run one at a time in the order they are submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Timers timers = new Timers();
    private final Queue queue = new Queue();
    private final Component component;
    private final RunConfig config = new RunConfig();
    private final CurrentSession session = new CurrentSession();
    private final List<StackInspectorListener> stackListeners = new CopyOnWriteArrayList<>();
    /**
     * Package-private and not assigned in this class, so getSessionWindow returns null until
     * something in the package sets it.
     */
    SessionWindow sessionWindow;
    boolean stackCacheEnabled;

    public Environment(SdkCore core, ErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
        this.component = new Component(core);
    }

    public Clock getClock() {
        return clock;
    }

    public Timers timers() {
        return timers;
    }

    public Queue getEventQueue() {
        return queue;
    }

    public RunConfig getConfig() {
        return config;
    }

    public SessionWindow getSessionWindow() {
        return sessionWindow;
    }

    public Component getComponent() {
        return component;
    }

    public ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    /**
     * This getter and the next two return the same reporter as getErrorReporter.
     */
    public ErrorReporter getEventReporter() {
        return errorReporter;
    }

    public ErrorReporter getReporter() {
        return errorReporter;
    }

    public ErrorReporter getEventLog() {
        return errorReporter;
    }

    public CurrentSession getCurrentSession() {
        return session;
    }

    public boolean isStackCacheEnabled() {
        return stackCacheEnabled;
    }

    public void addListener(StackInspectorListener listener) {
        stackListeners.add(listener);
    }

    /** Stops the timers and the worker and switches the shared parts off (kill switch, shutdown). */
    void shutdown() {
        // The switch is turned off first, so code reading isEnabled sees false while the timers
        // and the worker are being stopped.
        component.enabled = false;
        timers.cancelAll();
        // Tasks already queued still run, but new ones are refused. RunConfig.execute checks
        // isShutdown and drops WORKER tasks from then on.
        worker.shutdown();
        // Listeners run on the thread that called shutdown, after the worker stops. The
        // copy-on-write list allows listeners to be added while this loop runs.
        for (StackInspectorListener listener : stackListeners) {
            listener.run();
        }
    }

    /** Makes the {@link SessionTimer}s, all on the main thread. */
    public final class Timers {
        private final List<SessionTimer> created = new CopyOnWriteArrayList<>();

        public SessionTimer create(Runnable task) {
            // Every timer is kept for cancelAll. The list is never pruned, so it grows with each
            // create call.
            SessionTimer timer = new SessionTimer(mainHandler, task);
            created.add(timer);
            return timer;
        }

        void cancelAll() {
            for (SessionTimer timer : created) {
                timer.cancel();
            }
        }
    }

    /** Runs tasks in the background under a queue name; a failing task is reported. */
    public final class Queue {
        public void post(Object queueName, Runnable task) {
            // Uses the static background executor, not this Environment's worker. The task is
            // dropped silently when that executor is null or shut down.
            final ExecutorService executor = ExecutorHolder.backgroundExecutor;
            if (executor != null && !executor.isShutdown()) {
                executor.execute(new GuardedRunTask(errorReporter, task));
            }
        }
    }

    /** The run settings: whether the SDK runs, the session window and where work runs. */
    public final class RunConfig {
        public boolean isEnabled() {
            return component.enabled;
        }

        public long getSessionStart() {
            return session.startTime;
        }

        public long getSessionEnd() {
            return session.endTime;
        }

        public void execute(ThreadKind kind, Runnable task) {
            // Only WORKER goes to the worker thread. Any other kind is posted to the main thread.
            if (kind == ThreadKind.WORKER) {
                if (!worker.isShutdown()) {
                    worker.execute(new GuardedRunTask(errorReporter, task));
                }
            } else {
                mainHandler.post(new GuardedRunTask(errorReporter, task));
            }
        }
    }

    /**
     * The SDK's switch and its link to the {@link SdkCore}, handed to the method-invoker builders.
     */
    public static final class Component {
        private final SdkCore core;
        /**
         * Volatile, so the main thread and worker threads see the switch flip right after shutdown
         * sets it.
         */
        volatile boolean enabled = true;
        volatile boolean dirty;

        Component(SdkCore core) {
            this.core = core;
        }

        public SdkCore getCore() {
            return core;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void markDirty() {
            dirty = true;
        }

        public boolean isMainProcess() {
            return core.isMainProcess();
        }

        public void assertOnLoop() {
            // Java assertions run only when enabled, so otherwise this check does nothing.
            assert Looper.myLooper() == Looper.getMainLooper();
        }

        /** Storage work runs off the main thread. */
        public void check() {
            assert Looper.myLooper() != Looper.getMainLooper();
        }
    }

    /** The app's current session: its number (the first is 0) and its start and end times. */
    public final class CurrentSession implements ActivityLifecycleListener {
        private int index;
        /**
         * Starts when the Environment is built, so session 0 begins then. After the first
         * onSessionStarted, the index is 1 and startTime is reset.
         */
        volatile long startTime = clock.now();
        volatile long endTime;

        public synchronized int getIndex() {
            return index;
        }

        @Override
        public synchronized void onSessionStarted(Activity activity) {
            index++;
            startTime = clock.now();
            // An endTime of 0 marks a session that has not ended. onSessionEnded sets it to the
            // current time.
            endTime = 0;
        }

        @Override
        public void onSessionEnded() {
            endTime = clock.now();
        }

        @Override
        public void onForeground(Activity activity) {
        }
    }

    /**
     * Catches only RuntimeException and reports it as an ERROR event, so such a failure does not
     * reach the executor or the main looper. Errors are not caught.
     */
    private static final class GuardedRunTask extends FeatureFlags {
        final ErrorReporter reporter;
        final Runnable task;

        GuardedRunTask(ErrorReporter reporter, Runnable task) {
            this.reporter = reporter;
            this.task = task;
        }

        @Override
        public void run() {
            try {
                task.run();
            } catch (RuntimeException e) {
                reporter.report(EventType.ERROR, e);
            }
        }
    }
}
