/*
 * Task that, when run, reports the router's expectedActivity to the router's tracker through
 * onResumed. The field is read at run time, not when the task is built.
 */
package com.apptimize;

class ActivityResumeTask extends Flags {
    final ActivityRouter router;

    ActivityResumeTask(ActivityRouter activityRouter) {
        super();
        this.router = activityRouter;
    }

    @Override
    public void run() {
        this.router.tracker.onResumed(this.router.expectedActivity);
    }
}
