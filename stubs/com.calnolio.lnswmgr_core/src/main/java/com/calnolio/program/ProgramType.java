// Stand-in for the outside module com.calnolio.lnswmgr_core.
package com.calnolio.program;

public enum ProgramType {
	/** Runs from files in its installation folder, which an update replaces in place. */
	OFFLINE_UPDATABLE_DIRECT,
	/** Runs on its host and is reached through its goto URI. */
	ONLINE
}
