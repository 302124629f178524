// Stand-in for the outside module com.calnolio.lnswmgr_core: shows the progress of an installation or update.
package com.calnolio.lnswmgr_update.progress;

import com.calnolio.lnswmgr_update.StatusListener;

public interface ProgressAccess {
	void setProgressStep(ProgressStep step);

	/** A new listener for each download. */
	StatusListener getDownloadStatusListener();
}
