/*
 * Defers a metadata update to the ExperimentManager: when run, it passes the metadata, URL hash,
 * etag and force flag, in that order, to manager.recordEvent.
 */
package com.apptimize;

class MetaDataRefreshTask extends BaseTask {

    final MetaDataV4 metaData;

    final boolean force;

    final String etag;

    final String urlHash;

    final ExperimentManager manager;

    MetaDataRefreshTask(
            ExperimentManager manager,
            MetaDataV4 metaData,
            String urlHash,
            String etag,
            boolean force
    ) {
		this.manager = manager;
		this.metaData = metaData;
		this.urlHash = urlHash;
		this.etag = etag;
		this.force = force;
	}

	@Override
	public void run() {
		manager.recordEvent(metaData, urlHash, etag, force);
	}
}
