// Stand-in for the outside module com.calnolio.lnswmgr_core: what a host says of one release of a program.
package com.calnolio.program;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * A properties file: the release info, the program type, the digest algorithm and, for each file
 * of the program, a line file.NAME=HEX_DIGEST.
 */
public final class ProgramDescriptor {

	private static final String FILE_PREFIX = "file.";

	public static final class SwReleaseInfo {
		public final String swProductId;
		public final String swProductName;
		public final SwReleaseId swReleaseId;
		public final boolean ltsRelease;
		public final LocalDate releaseDate;
		public final ReleaseLifeCycleState releaseLifeCycleStateAtReleaseDate;
		public final LocalDate estimatedEndOfLifeDate;

		private SwReleaseInfo(Properties p) {
			swProductId = required(p, "swProductId");
			swProductName = required(p, "swProductName");
			swReleaseId = SwReleaseId.of(required(p, "swReleaseId"));
			ltsRelease = Boolean.parseBoolean(required(p, "ltsRelease"));
			releaseDate = LocalDate.parse(required(p, "releaseDate"));
			releaseLifeCycleStateAtReleaseDate = ReleaseLifeCycleState.valueOf(required(p, "releaseLifeCycleStateAtReleaseDate"));
			estimatedEndOfLifeDate = LocalDate.parse(required(p, "estimatedEndOfLifeDate"));
		}
	}

	public final SwReleaseInfo swReleaseInfo;
	public final ProgramType programType;
	@NotNull private final byte[] content;
	@NotNull private final Map<String, String> fileDigests = new TreeMap<>();
	@NotNull private final MessageDigest digest;

	private ProgramDescriptor(@NotNull byte[] content, @NotNull Function<String, MessageDigest> resourceVerifierLookup)
			throws IOException {
		this.content = content;
		Properties p = new Properties();
		p.load(new ByteArrayInputStream(content));
		try {
			swReleaseInfo = new SwReleaseInfo(p);
			programType = ProgramType.valueOf(required(p, "programType"));
			digest = resourceVerifierLookup.apply(required(p, "digestAlgorithm"));
		} catch (RuntimeException e) {
			throw new IOException("Invalid program descriptor: " + e.getMessage(), e);
		}
		p.stringPropertyNames().stream().filter(key -> key.startsWith(FILE_PREFIX))
				.forEach(key -> fileDigests.put(key.substring(FILE_PREFIX.length()), p.getProperty(key)));
	}

	public static @NotNull ProgramDescriptor read(@NotNull Path path, @NotNull Function<String, MessageDigest> resourceVerifierLookup)
			throws IOException {
		return parse(Files.readAllBytes(path), resourceVerifierLookup);
	}

	public static @NotNull ProgramDescriptor parse(@NotNull byte[] content, @NotNull Function<String, MessageDigest> resourceVerifierLookup)
			throws IOException {
		return new ProgramDescriptor(content, resourceVerifierLookup);
	}

	public void write(@NotNull Path path) throws IOException {
		Files.write(path, content);
	}

	/**
	 * @return the names of the program's files
	 */
	public @NotNull Set<String> files() {
		return fileDigests.keySet();
	}

	/**
	 * @return whether the content is what the descriptor lists for that file
	 */
	public boolean verify(@NotNull String file, @NotNull byte[] fileContent) {
		digest.reset();
		return HexFormat.of().formatHex(digest.digest(fileContent)).equalsIgnoreCase(fileDigests.get(file));
	}

	private static String required(Properties p, String key) {
		String value = p.getProperty(key);
		if (value == null) {
			throw new IllegalArgumentException("'" + key + "' is missing.");
		}
		return value.trim();
	}
}
