// Stand-in for the outside module com.calnolio.lnswmgr_core: see CertificateLegacyHandler.
package com.calnolio.lnswmgr_update;

import com.calnolio.program.ProgramPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.LogManager;

public final class SecurityAlgorithmsLegacyHandler {

	private SecurityAlgorithmsLegacyHandler() {
	}

	public static boolean isSecurityFileLegacyRequired(String jdkId) {
		return CertificateLegacyHandler.isCertificateLegacyRequired(jdkId);
	}

	/**
	 * Records that the settings were applied, so the check does not apply again.
	 */
	public static void applySecuritySettings() throws IOException {
		Path jdkDir = ProgramPaths.get().home().resolve(CertificateLegacyHandler.SW_MGR_3_Jdk_Id);
		Files.createDirectories(jdkDir);
		Files.writeString(jdkDir.resolve(CertificateLegacyHandler.APPLIED_MARKER), "applied\n");
		LogManager.getLogger(SecurityAlgorithmsLegacyHandler.class).info("Legacy security settings were applied.");
	}
}
