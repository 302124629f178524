// Stand-in for the outside module com.calnolio.lnswmgr_core: the legacy security check of the machine's old
// installation, which can't be had here. It answers from the data folder.
package com.calnolio.lnswmgr_update;

import com.calnolio.program.ProgramPaths;

import java.nio.file.Files;
import java.nio.file.Path;

public final class CertificateLegacyHandler {

	/** The folder that the old installation's JDK leaves in the data folder. */
	public static final String SW_MGR_3_Jdk_Id = "SW_MGR_3_Jdk_Id";

	static final String APPLIED_MARKER = "security-settings.applied";

	private CertificateLegacyHandler() {
	}

	/**
	 * @return true while the old installation's JDK folder is in the data folder and its security
	 *     settings were not applied yet
	 */
	public static boolean isCertificateLegacyRequired(String jdkId) {
		Path jdkDir = ProgramPaths.get().home().resolve(jdkId);
		return Files.isDirectory(jdkDir) && !Files.exists(jdkDir.resolve(APPLIED_MARKER));
	}
}
