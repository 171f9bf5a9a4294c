package com.apptimize;

class ReRunTask extends Flags {
    final Flags runnable;
    final ActivityTracker this$0;

    ReRunTask(ActivityTracker activityTracker, Flags runnableV2) {
        super();
        this.this$0 = activityTracker;
        this.runnable = runnableV2;
    }

    @Override
    public void run() {
        EventBus.post(ActivityTracker.TAG, new MainLoopTask(this));
    }
}
