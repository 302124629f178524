// Stand-in for the outside module com.calnolio.lnswmgr_core: what is done around the change of a program's files.
package com.calnolio.lnswmgr_core.update;

import com.calnolio.lnswmgr_core.KickStarterException;

public interface ProgramDuringUpdateHandler {
	/**
	 * Called before the files change.
	 *
	 * @return whether the update goes on
	 */
	boolean preUpdate() throws KickStarterException;

	/** Called after the files changed, or failed to. */
	void postUpdate();
}
