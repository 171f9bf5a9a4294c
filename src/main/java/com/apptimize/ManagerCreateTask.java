package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ManagerCreateTask extends FeatureFlags {

    final Context appCtx;

    final Context ctx;

    final AtomicReference hostReference;

    ManagerCreateTask(
            Context appCtx,
            Context ctx,
            AtomicReference hostReference
    ) {
		this.appCtx = appCtx;
		this.ctx = ctx;
		this.hostReference = hostReference;
	}

    @Override
    public void run() {
        final HostApp host = new HostApp((Application)appCtx, ctx.getClassLoader());
        hostReference.set(host);
    }
}
