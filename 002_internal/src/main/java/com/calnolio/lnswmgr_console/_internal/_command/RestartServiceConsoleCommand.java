/*
 * Restarts, through the service handler, each installed program whose install directory name
 * equals the installationID argument, and logs every restart. A failure in any restart is rethrown
 * wrapped in an IllegalStateException, which stops the remaining matches, and a run that restarts
 * nothing ends with only a warning.
 */
package com.calnolio.lnswmgr_console._internal._command;

import com.calnolio.lnswmgr_console._internal.Alternative;
import com.calnolio.lnswmgr_console._internal.ArgDescriptor;
import com.calnolio.lnswmgr_console._internal.Arguments;
import com.calnolio.lnswmgr_core.KickStarterAPI;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_update.ServiceUpdateException;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Restarts a program, which was configured as a service.
 */
public class RestartServiceConsoleCommand implements ConsoleCommand {

	private static Logger logger = LogManager.getLogger(RestartServiceConsoleCommand.class);

	@Override
	public ArgDescriptor createArgDescriptor() {
		return new ArgDescriptor(
				List.of(
						new Alternative.Builder()
						.mandatory(Map.entry("installationID", ConsoleCommands.INSTALLATION_ID))
						.build()),
				"Restart a program, which was configured as a service.");
	}

	@Override
	public void execute(Arguments arguments) throws Exception {

		ServiceHandler serviceHandler = ConsoleCommands.getServiceHandler(arguments, true);

		// A one-element array lets the lambda increment the count, since captured locals must be
		// effectively final.
		int[] count = { 0 };
		final String installationID = arguments.getFirstOption("installationID");

		KickStarterAPI.loadInstalledPrograms() //
		.stream() //
		.filter(program -> program.getInstallDir().name().equals(installationID)) //
		.forEach(program -> {
			try {
				serviceHandler.restartService(program);
				count[0]++;
				logger.info("Service for installationID " + installationID + " was restarted.");
			} catch (KickStarterException e) {
				// forEach cannot throw checked exceptions, so the failure is wrapped; it ends the
				// stream at the first failing program.
				throw new IllegalStateException(e);
			} catch (ServiceUpdateException e) {
				throw new IllegalStateException(KickStarterException.fromServiceUpdateException(e));
			}
		});

		// No matching program is not an error; the command still completes normally.
		if (count[0] == 0) {
			logger.warn("No service was restarted.");
		}

	}

}
