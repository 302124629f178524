// Stand-in for the outside module com.calnolio.lnswmgr_core.
package com.calnolio.lnswmgr_update.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.module.ModuleDescriptor;
import java.util.Properties;

public final class UpdateUtil {

	private UpdateUtil() {
	}

	/**
	 * @return the software version, which the build writes into version.properties
	 */
	public static ModuleDescriptor.Version getCurrentVersion() {
		Properties properties = new Properties();
		try (InputStream in = UpdateUtil.class.getResourceAsStream("version.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return ModuleDescriptor.Version.parse(properties.getProperty("version"));
	}
}
