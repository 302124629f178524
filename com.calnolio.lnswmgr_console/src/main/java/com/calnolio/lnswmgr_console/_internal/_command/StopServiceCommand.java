/*
 * Stops the service installations matching an installation ID. The inherited execute filters the
 * programs found for that ID down to service installations and warns if none remain. Otherwise it
 * passes them with a service handler to executeCommand, which delegates to
 * ServiceCommands.stopServices.
 */
package com.calnolio.lnswmgr_console._internal._command;

import com.calnolio.lnswmgr_console._internal.Alternative;
import com.calnolio.lnswmgr_console._internal.ArgDescriptor;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.service.ServiceHandler;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Stops a program that was configured as a service.
 */
class StopServiceCommand extends AbstractServiceCommand
{
    /**
     * The only alternative requires installationID, the option read by the inherited execute.
     */
    @Override
    public ArgDescriptor createArgDescriptor()
    {
        //@formatter:off
        return new ArgDescriptor(
            List.of(new Alternative.Builder().mandatory(Map.entry("installationID", ConsoleCommands.INSTALLATION_ID_VALIDATOR)).build()),
            "Stop a program, which was configured as a service."
        );
        //@formatter:on
    }

    @Override
    protected void executeCommand(@NotNull List<ProgramAPI> installedPrograms, @NotNull ServiceHandler handler)
    {
        // installedPrograms is never empty here, because the caller returns early when no service
        // matched.
        ServiceCommands.stopServices(installedPrograms, handler);
    }

    private static final Logger logger = LogManager.getLogger(StopServiceCommand.class);
}
