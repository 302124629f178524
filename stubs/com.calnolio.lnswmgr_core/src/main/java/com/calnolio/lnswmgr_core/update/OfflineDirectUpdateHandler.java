// Stand-in for the outside module com.calnolio.lnswmgr_core: an update that replaces the program's files in place.
package com.calnolio.lnswmgr_core.update;

import com.calnolio.lnswmgr_core.util.NewProgramDescriptor;

import java.net.URL;

public final class OfflineDirectUpdateHandler {

	private final ProgramDuringUpdateHandler programDuringUpdateHandler;
	private final URL host;
	private final NewProgramDescriptor newProgramDescriptor;

	public OfflineDirectUpdateHandler(ProgramDuringUpdateHandler programDuringUpdateHandler, URL host,
			NewProgramDescriptor newProgramDescriptor) {
		this.programDuringUpdateHandler = programDuringUpdateHandler;
		this.host = host;
		this.newProgramDescriptor = newProgramDescriptor;
	}

	public ProgramDuringUpdateHandler getProgramDuringUpdateHandler() {
		return programDuringUpdateHandler;
	}

	public URL getHost() {
		return host;
	}

	/** The release to update to. */
	public NewProgramDescriptor getNewProgramDescriptor() {
		return newProgramDescriptor;
	}
}
