/*
 * Runs an Android message loop on its own thread and lets other threads wait for its Looper. run
 * publishes the Looper and then releases the latch, and getLooper blocks on that latch, returning
 * null if the wait is interrupted.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

class LooperThread extends Thread {
    private Looper looper;
    private CountDownLatch latch = new CountDownLatch(1);
    final EventUploader holder;

    LooperThread(EventUploader holder) {
        super();
        this.holder = holder;
    }

    public Looper getLooper() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            return null;
        }
        return looper;
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        latch.countDown();
        Looper.loop();
    }
}
