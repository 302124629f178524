// Stand-in for the outside module com.calnolio.file: a folder of the file system.
package com.calnolio.file;

import java.nio.file.Path;

public final class Folder {

	final Path path;

	private Folder(Path path) {
		this.path = path;
	}

	public static Folder of(Path path) {
		return new Folder(path.toAbsolutePath().normalize());
	}

	/**
	 * @return the last element of the folder's path
	 */
	public String name() {
		return path.getFileName().toString();
	}

	@Override
	public String toString() {
		return path.toString();
	}
}
