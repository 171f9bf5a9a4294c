package com.apptimize;

import java.util.TimerTask;

/**
 * The debug trace's timer tick: sends the startup information once, then counts the idle ticks.
 */
class LogFlushTask extends TimerTask {
    private boolean started;

    @Override
    public void run() {
        if (!started) {
            started = true;
            EventLogger.sendStartupInfo();
        }
        EventLogger.idleTicks++;
    }
}
