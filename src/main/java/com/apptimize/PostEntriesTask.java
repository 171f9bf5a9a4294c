package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends FeatureFlags {

    final List postedEntries;

    final HttpURLConnection httpURLConnection;

    final EventUploader holder;

    PostEntriesTask(
            EventUploader holder,
            List postedEntries,
            HttpURLConnection httpURLConnection
    ) {
		this.holder = holder;
		this.postedEntries = postedEntries;
		this.httpURLConnection = httpURLConnection;
	}

	@Override
	public void run() {
		EventUploader.ensureHandlerThread(holder);

		this.holder.uploadBatch(this.postedEntries, this.httpURLConnection);
	}
}
