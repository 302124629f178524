// Stand-in for the outside module SingleInstance.
package com.calnolio.singleinstance;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * A running program instance holds a file lock on {@value #LOCK_FILE_NAME} in its installation
 * folder.
 */
public final class SingleInstanceManager {

	public static final String LOCK_FILE_NAME = ".instance.lock";

	private SingleInstanceManager() {
	}

	/**
	 * @return true while some process, this one included, holds the lock of the installation folder
	 */
	public static boolean isSingleInstanceRunning(Path installDir) throws IOException {
		Path lockFile = installDir.resolve(LOCK_FILE_NAME);
		if (!Files.exists(lockFile)) {
			return false;
		}
		try (FileChannel channel = FileChannel.open(lockFile, StandardOpenOption.WRITE)) {
			try (FileLock lock = channel.tryLock()) {
				return lock == null;
			} catch (OverlappingFileLockException e) {
				// held by this process
				return true;
			}
		}
	}
}
