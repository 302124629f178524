// Stand-in for the outside module com.calnolio.lnswmgr_core: an installed program as services see it.
package com.calnolio.lnswmgr_core;

import com.calnolio.file.Folder;

public interface ProgramAPI {
	/** Its name is the installation ID. */
	Folder getInstallDir();

	boolean isServiceInstallation();
}
