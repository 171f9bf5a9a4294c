package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Captures the resumed activity for the dashboard: its view tree and a screenshot, sent over the dashboard
 * connection while it is online. It also asks the dashboard for the images that it alone serves.
 */
public class CaptureManager {
    private final ViewTracker tracker;
    private final ClientMessenger messenger;
    private final Environment.RunConfig config;
    private final ActivityTracker scheduler;
    private final ImageProcessor processor = new ImageProcessor();
    final CaptureScheduler retryScheduler;
    int captureCount;
    DisplayMetrics displayMetrics;
    private String identifier;
    private JSONObject settings = new JSONObject();

    public CaptureManager(ViewTracker tracker, ClientMessenger messenger, Environment.RunConfig config,
                          ActivityTracker scheduler) {
        this.tracker = tracker;
        this.messenger = messenger;
        this.config = config;
        this.scheduler = scheduler;
        this.retryScheduler = new CaptureScheduler(this);
    }

    public synchronized void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Captures the resumed activity soon.
     */
    public void flush() {
        retryScheduler.delay(0L);
    }

    /**
     * Captures the resumed activity once the views have settled.
     */
    public void refresh() {
        retryScheduler.delay(CaptureScheduler.SETTLE_DELAY);
    }

    public synchronized void applyConfig(JSONObject settings) {
        this.settings = settings;
        refresh();
    }

    public void requestImage(URI uri) {
        if (messenger == null) {
            return;
        }
        JSONObject request = new JSONObject();
        request.put("", uri.toString());
        messenger.sendMessage(request);
    }

    /**
     * Takes the view tree and a screenshot of the resumed activity, on the main thread, and hands them to the
     * worker.
     */
    void capture() {
        Activity activity = scheduler.getActivity();
        if (activity == null || messenger == null || !messenger.isOnline()) {
            return;
        }
        JSONArray hierarchy;
        try {
            hierarchy = tracker.collectViewData(activity);
        } catch (JSONException e) {
            return;
        }
        Bitmap bitmap = screenshot(activity.getWindow().getDecorView());
        config.execute(ThreadKind.WORKER, new ActivityCaptureTask(this, activity, bitmap, hierarchy));
    }

    private static Bitmap screenshot(View root) {
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    void processCapture(Activity activity, Bitmap bitmap, JSONArray hierarchy, boolean thumbnail) {
        displayMetrics = activity.getResources().getDisplayMetrics();
        new HierarchyCaptureTask(this, bitmap, hierarchy).run();
    }

    /**
     * Puts the screenshot and the view tree into one capture message.
     */
    synchronized JSONObject buildCapture(Bitmap bitmap, DisplayMetrics display, int count, JSONArray hierarchy)
            throws CaptureException {
        if (bitmap == null) {
            throw new CaptureException(String.valueOf(count));
        }
        ProcessedImage image = processor.process(bitmap, false);
        JSONObject capture = new JSONObject();
        capture.put("", identifier);
        capture.put("", count);
        capture.put("", display == null ? 0d : (double) display.density);
        capture.put("", image.scale);
        capture.put("", Base64.encodeToString(image.data.toByteArray(), Base64.NO_WRAP));
        capture.put("", hierarchy);
        capture.put("", settings);
        return capture;
    }

    void send(JSONObject capture) {
        messenger.sendMessage(capture);
    }
}
