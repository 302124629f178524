// Stand-in for the outside module com.calnolio.lnswmgr_core: one version of a program that a host offers.
package com.calnolio.lnswmgr_core.data;

public final class ProgramDescriptorLocation {

	private final String version;

	public ProgramDescriptorLocation(String version) {
		this.version = version;
	}

	/** The release ID of that version. */
	public String getVersion() {
		return version;
	}
}
