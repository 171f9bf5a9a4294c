package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ManagerCreateTask extends FeatureFlags {

    final Context appCtx;

    final Context ctx;

    final AtomicReference managerReference;

    ManagerCreateTask(
            Context appCtx,
            Context ctx,
            AtomicReference managerReference
    ) {
		this.appCtx = appCtx;
		this.ctx = ctx;
		this.managerReference = managerReference;
	}

    @Override
    public void run() {
        final ExperimentManager2 manager = new ExperimentManager2((Application)appCtx, ctx.getClassLoader());
        managerReference.set(manager);
    }
}
