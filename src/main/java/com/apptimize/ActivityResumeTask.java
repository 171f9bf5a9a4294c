package com.apptimize;

class ActivityResumeTask extends Flags {
    final ActivityRouter router;

    ActivityResumeTask(ActivityRouter activityRouter) {
        super();
        this.router = activityRouter;
    }

    @Override
    public void run() {
        ActivityTracker.access$300(this.router.tracker, this.router.expectedActivity);
    }
}
