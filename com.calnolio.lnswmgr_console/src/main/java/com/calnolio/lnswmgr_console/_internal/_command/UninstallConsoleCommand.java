/*
 * Implements the uninstall command. It finds the program by installation ID and refuses while it
 * runs as an application. It then asks for confirmation, stops and removes its service if it has
 * one, deletes its installation folder (and its data folder with -deleteDataDir), and records the
 * removal in the configuration. Each step runs only if the ones before it succeeded.
 */
package com.calnolio.lnswmgr_console._internal._command;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_console._internal.Alternative;
import com.calnolio.lnswmgr_console._internal.ArgDescriptor;
import com.calnolio.lnswmgr_console._internal.Arguments;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.Program;
import com.calnolio.lnswmgr_core.config.Configuration;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_update.ServiceUpdateException;
import com.calnolio.program.ProgramPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_data.text.Text;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Uninstalls one installed program after confirmation: its service is stopped and removed, its
 * installation folder deleted and, on request, its data folder too. A program that runs as an
 * application is left alone.
 */
class UninstallConsoleCommand implements ConsoleCommand {
  private static final Logger logger = LogManager.getLogger(UninstallConsoleCommand.class);

  @Override
  public ArgDescriptor createArgDescriptor() {
    return new ArgDescriptor(
        List.of(
            new Alternative.Builder()
                .mandatory(
                    Map.entry(
                        ConsoleCommands.INSTALLATION_ID_OPTION,
                        ConsoleCommands.INSTALLATION_ID_VALIDATOR))
                .optional(
                    Map.entry(ConsoleCommands.FORCE_OPTION, ConsoleCommands.FORCE_VALIDATOR),
                    Map.entry(
                        ConsoleCommands.DELETE_DATA_DIR_OPTION,
                        ConsoleCommands.DELETE_DATA_DIR_VALIDATOR))
                .build()),
        "Uninstall an installed program.");
  }

  @Override
  public void execute(final Arguments args)
      throws IOException, KickStarterException, ServiceUpdateException {
    String installationID = args.getFirstOption(ConsoleCommands.INSTALLATION_ID_OPTION);
    Program program = ConsoleCommands.findInstalledProgram(installationID);
    // This check comes before the confirmation, so the user is not asked about a program that
    // can't be uninstalled yet.
    if (ConsoleCommands.isInstanceRunning(program)) {
      throw new KickStarterException(
          Text.valueOf(
              "Program with installation ID "
                  + installationID
                  + " is running as application process. Close it first."));
    }
    // The arguments are passed on, so the optional -force flag, which the tests show takes no
    // value, is available to the confirmation.
    ConsoleCommands.confirmOperation(args);

    // The service is stopped and removed before any files are deleted, so no running service is
    // left on a deleted folder.
    if (program.isServiceInstallation()) {
      ServiceHandler serviceHandler = ConsoleCommands.getServiceHandler(args, true);
      ServiceCommands.stopServices(List.of(program), serviceHandler);
      serviceHandler.removeService(program);
    }
    // The installation folder is converted to a java.nio Path, so it can be deleted with Files.
    deleteRecursively(JdkFileBridge.toJdkPath(program.getInstallDir()));
    if (args.isOptionSet(ConsoleCommands.DELETE_DATA_DIR_OPTION)) {
      // The data folder is resolved from the installation ID, not from the program, and is kept
      // unless the flag is set.
      deleteRecursively(ProgramPaths.get().dataDir(installationID));
    }
    // The configuration is updated only after every deletion has succeeded; if a deletion throws,
    // the program stays recorded.
    Configuration.get().programRemoved(program);
    ConsoleCommands.info(
        logger, "Program with installation ID " + installationID + " was uninstalled.");
  }

  private static void deleteRecursively(@NotNull Path dir) throws IOException {
    // A missing folder is not an error, so an uninstall still finishes when the folder is already
    // gone.
    if (!Files.exists(dir)) {
      return;
    }
    // Deepest paths first, so each folder is empty when it is deleted.
    List<Path> paths;
    // try-with-resources closes the directory handles that the walk opens.
    try (Stream<Path> walk = Files.walk(dir)) {
      // For dir, dir/a and dir/a/f, reverse order gives dir/a/f, then dir/a, then dir, because a
      // path sorts after its parent.
      paths = walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
    }
    for (Path path : paths) {
      // The first failure throws and stops the loop, and the paths not yet deleted remain.
      Files.delete(path);
    }
  }
}
