/*
 * Implements the installservice command. It requires -installationID, accepts an optional
 * -startType, and passes its work to ConsoleCommands.installService together with a service
 * handler and the installed program that the ID names.
 */
package com.calnolio.lnswmgr_console._internal._command;

import com.calnolio.lnswmgr_console._internal.Alternative;
import com.calnolio.lnswmgr_console._internal.ArgDescriptor;
import com.calnolio.lnswmgr_console._internal.Arguments;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_update.ServiceUpdateException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Configures an installed program as a service, which is started at once unless it is to be
 * started on demand.
 */
class InstallServiceConsoleCommand implements ConsoleCommand {
  private static final Logger logger = LogManager.getLogger(InstallServiceConsoleCommand.class);

  @Override
  public ArgDescriptor createArgDescriptor() {
    // -startType is optional and is checked by START_TYPE_VALIDATOR during parsing; the tests show
    // that "-startType=auto" is rejected.
    return new ArgDescriptor(
        List.of(
            new Alternative.Builder()
                .mandatory(
                    Map.entry(
                        ConsoleCommands.INSTALLATION_ID_OPTION,
                        ConsoleCommands.INSTALLATION_ID_VALIDATOR))
                .optional(
                    Map.entry(
                        ConsoleCommands.START_TYPE_OPTION, ConsoleCommands.START_TYPE_VALIDATOR))
                .build()),
        "Configure an installed program as a service.");
  }

  @Override
  public void execute(final Arguments args)
      throws IOException, KickStarterException, ServiceUpdateException {
    // Java evaluates the arguments from left to right, so the service handler is obtained before
    // the installed program is looked up. -startType is not read here; the full Arguments carry it
    // to installService.
    ConsoleCommands.installService(
        logger,
        ConsoleCommands.getServiceHandler(args, true),
        args,
        ConsoleCommands.findInstalledProgram(
            args.getFirstOption(ConsoleCommands.INSTALLATION_ID_OPTION)));
  }
}
