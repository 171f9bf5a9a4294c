package com.apptimize;

import android.app.Activity;

/**
 * An activity on its way to the tracker's listeners.
 */
class ActivityRouter {
    final ActivityTracker tracker;
    final Activity expectedActivity;

    ActivityRouter(ActivityTracker tracker, Activity expectedActivity) {
        this.tracker = tracker;
        this.expectedActivity = expectedActivity;
    }
}
