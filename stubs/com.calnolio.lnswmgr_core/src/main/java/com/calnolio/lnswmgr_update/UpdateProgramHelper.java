// Stand-in for the outside module com.calnolio.lnswmgr_core: the admin installation of the machine's old
// installation can't be had here, so this only logs that it was asked for.
package com.calnolio.lnswmgr_update;

import org.apache.logging.log4j.LogManager;

public final class UpdateProgramHelper {

	private UpdateProgramHelper() {
	}

	public static void startAdminInstallation() {
		LogManager.getLogger(UpdateProgramHelper.class).info("Admin installation for the legacy JDK was requested.");
	}
}
