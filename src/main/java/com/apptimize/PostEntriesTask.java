package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends FeatureFlags {

    final List postedEntries;

    final HttpURLConnection httpURLConnection;

    final HandlerThreadHolder holder;

    PostEntriesTask(
            HandlerThreadHolder holder,
            List postedEntries,
            HttpURLConnection httpURLConnection
    ) {
		this.holder = holder;
		this.postedEntries = postedEntries;
		this.httpURLConnection = httpURLConnection;
	}

	@Override
	public void run() {
		HandlerThreadHolder.ensureHandlerThread(holder);

		this.holder.uploadBatch(this.postedEntries, this.httpURLConnection);
	}
}
