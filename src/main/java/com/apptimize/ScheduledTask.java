/*
 * Runs a wrapped task repeatedly on an executor with a fixed delay, keeping an interval and a
 * start time so a new schedule waits only for what is left of the interval. It starts idle:
 * resumeNow begins scheduling, pause stops it and can be undone, and cancel is final and turns
 * every later call into a no-op. All public methods lock the instance, and reset marks the next
 * schedule through rescheduleNow.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScheduledTask {
    private final ScheduledExecutorService executor;
    private final Flags task;
    long startTime;
    private long interval;
    private ScheduledFuture<?> future;
    private final Clock clock;
    private boolean idle = true;
    private boolean cancelled;
    private boolean rescheduleNow;

    ScheduledTask(ScheduledExecutorService executor, Flags task, Long startTime, Clock clock) {
        this.clock = clock;
        // The given task is wrapped with this schedule and the clock, and the executor runs that
        // wrapper.
        this.task = new ClockedRunTask(this, clock, task);
        this.executor = executor;
        // A given start timestamp is converted by the clock; without one, the current clock time
        // is the start.
        this.startTime = startTime != null ? clock.fromTimestamp(startTime.longValue()) : clock.now();
    }

    /**
     * Clamps the delay to 0 through interval; with none given it uses interval minus elapsed.
     * Interval 1000 with 300 elapsed gives 700, and 1500 elapsed gives 0.
     */
    public synchronized long computeDelay(Long delay) {
        if (delay == null) {
            delay = this.interval - this.elapsed();
        }
        if (delay < 0L) {
            delay = 0L;
        }
        if (delay > this.interval) {
            delay = this.interval;
        }
        return delay;
    }

    public synchronized long elapsed() {
        return this.clock.now() - this.startTime;
    }

    public synchronized boolean isScheduled() {
        return !this.idle && !this.cancelled;
    }

    public synchronized void cancel() {
        if (this.cancelled) {
            return;
        }
        this.cancelFuture();
        this.cancelled = true;
    }

    public synchronized void pause() {
        if (this.cancelled) return;
        if (this.idle) return;
        this.cancelFuture();
        this.idle = true;
    }

    /**
     * Acts only when paused and not cancelled; the reset it calls sets rescheduleNow and
     * schedules.
     */
    public synchronized void resumeNow() {
        if (this.cancelled) return;
        if (!this.idle) return;
        this.idle = false;
        this.reset();
    }

    public synchronized void reset() {
        if (this.cancelled) {
            return;
        }
        // When idle, only the flag is set, so the next start takes the rescheduleNow path.
        this.rescheduleNow = true;
        if (this.idle) {
            return;
        }
        this.cancelFuture();
        this.schedule(null);
    }

    /**
     * The new interval is stored even while idle and applies at the next start. While running, the
     * task is rescheduled on reset, on a changed interval, or when nothing is scheduled.
     */
    public synchronized void updateInterval(long interval, boolean reset) {
        if (this.cancelled) {
            return;
        }
        boolean changed = this.interval != interval;
        this.interval = interval;
        if (!this.idle) {
            if (reset) {
                this.reset();
                if (ControlFlags.flag == 0) return;
            }
            if (!changed) {
                if (this.future != null) return;
            }
            this.cancelFuture();
            this.schedule(null);
            return;
        }
    }

    private void cancelFuture() {
        if (this.future == null) return;
        // cancel(false) lets a run already in progress finish.
        this.future.cancel(false);
        this.future = null;
    }

    private void schedule(Long delay) {
        long gap;
        if (this.rescheduleNow) {
            gap = 0L;
            this.rescheduleNow = false;
            if (ControlFlags.flag != 0) {
                gap = this.computeDelay(delay);
            }
        } else {
            gap = this.computeDelay(delay);
        }
        // The interval becomes the fixed delay between the end of one run and the start of the
        // next.
        this.future = this.executor.scheduleWithFixedDelay(this.task, gap, this.interval, TimeUnit.MILLISECONDS);
    }
}
