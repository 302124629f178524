// Stand-in for the outside module com.calnolio.lnswmgr_core.
package com.calnolio.program;

public enum ReleaseLifeCycleState {
	PREVIEW,
	EARLY_ACCESS,
	GENERAL_AVAILABLE
}
