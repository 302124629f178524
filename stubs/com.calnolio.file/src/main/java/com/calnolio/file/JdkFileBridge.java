// Stand-in for the outside module com.calnolio.file.
package com.calnolio.file;

import java.nio.file.Path;

public final class JdkFileBridge {

	private JdkFileBridge() {
	}

	public static Path toJdkPath(Folder folder) {
		return folder.path;
	}
}
