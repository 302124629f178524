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

/**
 * Superclass for the service start and stop commands.
 */
abstract class AbstractServiceCommand implements ConsoleCommand
{
    /**
     * Final, so every subclass gets the same lookup. Only service installations reach
     * executeCommand.
     */
    @Override
    public final void execute(Arguments options) throws IOException
    {
        String installationID = options.getFirstOption("installationID");

        // look for program given by the installation ID
        List<ProgramAPI> installedPrograms = ServiceCommands
            .findByInstallationId(installationID)
            .stream()
            .filter(ProgramAPI::isServiceInstallation)
            .collect(Collectors.toList());
        // Unknown installation IDs and installations that are not services end here with a
        // warning. The subclass is never called with an empty list.
        if (installedPrograms.isEmpty()) {
            logger.warn("No service with installation ID " + installationID + " found.");
            return;
        }

        // invoke callback to execute service command
        this.executeCommand(installedPrograms, ConsoleCommands.getServiceHandler(options, true));
    }

    /**
     * Implemented by subclasses to execute the actual commands.
     *
     * @param installedPrograms
     *     Installed programs to execute the command on.
     * @param handler
     *     Service handler to use for command execution.
     */
    protected abstract void executeCommand(@NotNull List<ProgramAPI> installedPrograms, @NotNull ServiceHandler handler);

    private static final Logger logger = LogManager.getLogger(AbstractServiceCommand.class);
}
