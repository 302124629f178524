// Stand-in for the outside module com.calnolio.lnswmgr_core: a release of a program, as read from its host.
package com.calnolio.lnswmgr_core.util;

import com.calnolio.lnswmgr_core.Program;
import com.calnolio.program.ProgramDescriptor;

import java.net.URL;

import ln.base_data.text.Name;

/**
 * Not installed yet, so it has no installation folder.
 */
public final class NewProgramDescriptor extends Program {

	public NewProgramDescriptor(String programID, URL host, ProgramDescriptor programDescriptor) {
		super(programDescriptor, programID, programDescriptor.swReleaseInfo.swProductName, Name.NIL, host, null, null);
	}
}
