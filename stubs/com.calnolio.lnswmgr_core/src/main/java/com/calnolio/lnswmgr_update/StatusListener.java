// Stand-in for the outside module com.calnolio.lnswmgr_core: follows one download.
package com.calnolio.lnswmgr_update;

public interface StatusListener {
	void started(long totalBytes);

	/** Bytes that count as done without being downloaded. */
	void skip(long bytes);

	void update(long bytes);

	void finished();
}
