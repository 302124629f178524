// Stand-in for the outside module com.calnolio.lnswmgr_core: where the data of this program lives.
package com.calnolio.program;

import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The system property {@value #HOME_PROPERTY} names the folder that holds the configuration, the
 * installations, their data folders and the log; it defaults to ~/.lnswmgr.
 */
public final class ProgramPaths {

	public static final String HOME_PROPERTY = "lnswmgr.home";

	@NotNull private final Path home;

	private ProgramPaths(@NotNull Path home) {
		this.home = home;
	}

	/**
	 * Reads the system property on each call.
	 */
	public static @NotNull ProgramPaths get() {
		return new ProgramPaths(Path.of(System.getProperty(HOME_PROPERTY,
				Path.of(System.getProperty("user.home"), ".lnswmgr").toString())).toAbsolutePath());
	}

	public @NotNull Path home() {
		return home;
	}

	/**
	 * Each installation has the folder programs/INSTALLATION_ID.
	 */
	public @NotNull Path programsDir() {
		return home.resolve("programs");
	}

	public @NotNull Path dataDir(@NotNull String installationID) {
		return home.resolve("data").resolve(installationID);
	}

	public @NotNull Path configFile() {
		return home.resolve("config.xml");
	}

	public @NotNull Path logFile() {
		return home.resolve("lnswmgr.log");
	}

	/**
	 * @return the digest that checks a program file, by the algorithm name its descriptor gives
	 */
	public @NotNull Function<String, MessageDigest> resourceVerifierLookup() {
		return algorithm -> {
			try {
				return MessageDigest.getInstance(algorithm);
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalArgumentException("Unknown digest algorithm " + algorithm, e);
			}
		};
	}
}
