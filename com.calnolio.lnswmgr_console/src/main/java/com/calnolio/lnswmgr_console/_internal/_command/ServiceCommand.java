/*
 * Base for console commands that act on service installations: execute maps the installationID
 * option to matching service APIs, warns and stops if none match, and otherwise gets a service
 * handler and hands both to the subclass's executeCommand.
 */
package com.calnolio.lnswmgr_console._internal._command;

import com.calnolio.lnswmgr_console._internal.Arguments;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.service.ServiceHandler;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

abstract class ServiceCommand implements ConsoleCommand {
	private static final Logger logger = LogManager.getLogger(ServiceCommand.class);
	
	public ServiceCommand() {
		
	}

	@Override
	public final void execute(Arguments arguments) throws IOException {
		String installationID = arguments.getFirstOption("installationID");
		// Non-service installations are dropped here, so an ID matching only those is reported as
		// not found.
		List<ProgramAPI> apis = ServiceCommands.findByInstallationId(installationID).stream()
				.filter(ProgramAPI::isServiceInstallation).collect(Collectors.toList());
		if (apis.isEmpty()) {
			logger.warn("No service with installation ID "+installationID+" found.");
			return;
		}
		
		ServiceHandler serviceHandler = ConsoleCommands.getServiceHandler(arguments, true);
		executeCommand(apis, serviceHandler);
	}
	
	/**
	 * Called only with a non-empty list.
	 */
	protected abstract void executeCommand(@NotNull List<ProgramAPI> apis, @NotNull ServiceHandler serviceHandler);
}
