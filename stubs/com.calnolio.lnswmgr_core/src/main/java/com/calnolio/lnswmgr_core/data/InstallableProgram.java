// Stand-in for the outside module com.calnolio.lnswmgr_core: a program that a host offers.
package com.calnolio.lnswmgr_core.data;

import com.calnolio.program.ProgramType;

public final class InstallableProgram {

	private final String programID;
	private final String programName;
	private final ProgramType programType;

	public InstallableProgram(String programID, String programName, ProgramType programType) {
		this.programID = programID;
		this.programName = programName;
		this.programType = programType;
	}

	public String getProgramID() {
		return programID;
	}

	public String getProgramName() {
		return programName;
	}

	public ProgramType getProgramType() {
		return programType;
	}
}
