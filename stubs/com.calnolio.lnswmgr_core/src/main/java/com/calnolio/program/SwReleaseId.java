// Stand-in for the outside module com.calnolio.lnswmgr_core: a software release ID.
package com.calnolio.program;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * A feature release, optional further version numbers and a build number, such as 1811.0.1+47 or
 * 1811+53. Missing version numbers count as 0 when two IDs are compared.
 */
public final class SwReleaseId implements Comparable<SwReleaseId> {

	private static final Pattern FORMAT = Pattern.compile("(\\d+(?:\\.\\d+)*)\\+(\\d+)");

	@NotNull private final String text;
	@NotNull private final int[] versionNumbers;
	private final int build;

	private SwReleaseId(@NotNull String text, @NotNull int[] versionNumbers, int build) {
		this.text = text;
		this.versionNumbers = versionNumbers;
		this.build = build;
	}

	/**
	 * @throws IllegalArgumentException when the text is not a release ID; a bare feature release
	 *     such as 1811 is none
	 */
	public static @NotNull SwReleaseId of(@NotNull String text) {
		Matcher matcher = FORMAT.matcher(text);
		if (!matcher.matches()) {
			throw new IllegalArgumentException("Not a software release ID: " + text);
		}
		int[] versionNumbers = Arrays.stream(matcher.group(1).split("\\.")).mapToInt(Integer::parseInt).toArray();
		return new SwReleaseId(text, versionNumbers, Integer.parseInt(matcher.group(2)));
	}

	public int getFeatureRelease() {
		return versionNumbers[0];
	}

	@Override
	public int compareTo(@NotNull SwReleaseId other) {
		for (int i = 0; i < Math.max(versionNumbers.length, other.versionNumbers.length); i++) {
			int result = Integer.compare(versionNumber(i), other.versionNumber(i));
			if (result != 0) {
				return result;
			}
		}
		return Integer.compare(build, other.build);
	}

	private int versionNumber(int index) {
		return index < versionNumbers.length ? versionNumbers[index] : 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SwReleaseId && compareTo((SwReleaseId) o) == 0;
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
