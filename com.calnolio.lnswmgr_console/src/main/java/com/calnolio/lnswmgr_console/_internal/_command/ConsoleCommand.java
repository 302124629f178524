/*
 * Contract for one console command: it runs with parsed arguments, supplies a descriptor of its
 * arguments, and by default offers no wizard.
 */
package com.calnolio.lnswmgr_console._internal._command;

import com.calnolio.lnswmgr_console._internal.ArgDescriptor;
import com.calnolio.lnswmgr_console._internal.Arguments;

public interface ConsoleCommand {
	void execute(Arguments argCfg) throws Exception;
	default boolean hasWizard() {
		return false;
	}
	ArgDescriptor createArgDescriptor();
}
