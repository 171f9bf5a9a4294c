/*
 * Calls EventUploader.ensureHandlerThread for the uploader first, then hands the stored entry list
 * and HTTP connection to its uploadBatch method.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends FeatureFlags {

    final List postedEntries;

    final HttpURLConnection connection;

    final EventUploader holder;

    PostEntriesTask(
            EventUploader holder,
            List postedEntries,
            HttpURLConnection connection
    ) {
		this.holder = holder;
		this.postedEntries = postedEntries;
		this.connection = connection;
	}

	@Override
	public void run() {
		EventUploader.ensureHandlerThread(holder);

		this.holder.uploadBatch(this.postedEntries, this.connection);
	}
}
