/*
 * Builds a HostApp from the first context, cast to Application, and the class loader of the second
 * context. It then stores the HostApp in the shared AtomicReference for another thread to read.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class HostAppCreateTask extends FeatureFlags {

    final Context appCtx;

    final Context ctx;

    final AtomicReference hostReference;

    HostAppCreateTask(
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
        hostReference.set(new HostApp((Application)appCtx, ctx.getClassLoader()));
    }
}
