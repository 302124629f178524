/*
 * Restarts the service of every installed program whose install directory name equals the given
 * installationID, using a service handler obtained from the arguments, and logs a warning when
 * nothing matched. A handler failure ends the loop and is rethrown as an IllegalStateException, so
 * programs after the failing one are not restarted.
 */
package com.calnolio.lnswmgr_console._internal._command;

import com.calnolio.lnswmgr_console._internal.Alternative;
import com.calnolio.lnswmgr_console._internal.ArgDescriptor;
import com.calnolio.lnswmgr_console._internal.Arguments;
import com.calnolio.lnswmgr_core.KickStarterAPI;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.Program;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_update.ServiceUpdateException;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RestartServiceConsoleCommand implements ConsoleCommand {
  private static Logger logger = LogManager.getLogger(RestartServiceConsoleCommand.class);

  @Override
  public ArgDescriptor createArgDescriptor() {
    return new ArgDescriptor(
        List.of(
            new Alternative.Builder()
                .mandatory(
                    Map.entry(
                        "installationID",
                        ConsoleCommands.INSTALLATION_ID_VALIDATOR))
                .build()),
        "Restart a program, which was configured as a service.");
  }

  @Override
  public void execute(final Arguments args) throws Exception {
    // The handler is obtained before the programs are loaded, so it is requested even when no
    // program matches.
    ServiceHandler serviceHandler = ConsoleCommands.getServiceHandler(args, true);
    var restartedCount = 0;
    String installationID = args.getFirstOption("installationID");
    // The matching programs are collected into a list first, and the handler is then called for
    // each match in order.
    for (Program p :
        KickStarterAPI.loadInstalledPrograms().stream()
            .filter(p -> p.getInstallDir().name().equals(installationID))
            .collect(Collectors.toList())) {
      try {
        serviceHandler.restartService(p);
        restartedCount++;
        logger.info("Service for installationID " + installationID + " was restarted.");
      } catch (KickStarterException kse) {
        throw new IllegalStateException(kse);
      } catch (ServiceUpdateException sue) {
        throw new IllegalStateException(KickStarterException.fromServiceUpdateException(sue));
      }
    }

    // Zero means no installed program had that installationID. This case is only logged, not
    // raised.
    if (restartedCount == 0) {
      logger.warn("No service was restarted.");
    }
  }
}
