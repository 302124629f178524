// Stand-in for the outside module com.calnolio.lnswmgr_core: the steps of an installation or update.
package com.calnolio.lnswmgr_update.progress;

public enum ProgressStep {
	READING_DESCRIPTOR,
	DOWNLOADING_FILES,
	FINISHED
}
