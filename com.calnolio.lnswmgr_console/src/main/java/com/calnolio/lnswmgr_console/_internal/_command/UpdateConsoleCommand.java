/*
 * Runs the update command. It looks up the installed program by installationID and refuses service
 * installations whose descriptor type is not OFFLINE_UPDATABLE_DIRECT. It then compares the
 * installed release with either the release named by swReleaseID or the newest one on the host.
 * When the target is newer and the user agrees, or confirmation is skipped, it downloads the
 * target descriptor and updates through OfflineDirectUpdateHandler. ServiceAwareUpdateHandler
 * pauses a running service around the update, and other installations get a handler that does
 * nothing.
 */
package com.calnolio.lnswmgr_console._internal._command;

import com.calnolio.lnswmgr_console._internal.Alternative;
import com.calnolio.lnswmgr_console._internal.ArgDescriptor;
import com.calnolio.lnswmgr_console._internal.Arguments;
import com.calnolio.lnswmgr_console._internal.ConsoleUI;
import com.calnolio.lnswmgr_core.KickStarterAPI;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.Program;
import com.calnolio.lnswmgr_core.config.Configuration;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_core.update.OfflineDirectUpdateHandler;
import com.calnolio.lnswmgr_core.update.ProgramDuringUpdateHandler;
import com.calnolio.lnswmgr_core.util.NewProgramDescriptor;
import com.calnolio.lnswmgr_update.ServiceState;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramPaths;
import com.calnolio.program.ProgramType;
import com.calnolio.program.SwReleaseId;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Updates one installed program to the newest version offered by its host, or to the release that
 * swReleaseID names. The user confirms first unless skipConfirmation is set.
 */
public class UpdateConsoleCommand implements ConsoleCommand {

  @Override
  public ArgDescriptor createArgDescriptor() {
    return new ArgDescriptor(
        List.of(
            new Alternative.Builder()
                .mandatory(
                    Map.entry(
                        "installationID",
                        ConsoleCommands.INSTALLATION_ID_VALIDATOR))
                .optional(
                    Map.entry("swReleaseID", InstallConsoleCommand.releaseIdValidator),
                    Map.entry(
                        "skipConfirmation", ConsoleCommands.FORCE_VALIDATOR))
                .build()),
        "Checks if a program update is available.");
  }

  @Override
  public void execute(final Arguments args)
      throws IOException, KickStarterException, InterruptedException {
    String installationID = args.getFirstOption("installationID");
    Program program = ConsoleCommands.findInstalledProgram(installationID);

    // Set to true only when the update is refused; in that case nothing else runs.
    final boolean didPrintReason;
    var programDescriptor =
        ProgramDescriptor.read(program.getDescriptorPath(), ProgramPaths.get().resourceVerifierLookup());
    // Only service installations of a type other than OFFLINE_UPDATABLE_DIRECT are refused. A
    // non-service installation of any type goes on to the version check.
    if (programDescriptor.programType != ProgramType.OFFLINE_UPDATABLE_DIRECT
        && program.isServiceInstallation()) {
      System.out.println("Program can't be updated manually via the Software Manager.");
      didPrintReason = true;
    } else {
      didPrintReason = false;
    }

    if (!didPrintReason) {
      URL host = program.getHost();
      var proxySettings = Configuration.get().getProxySettings();
      // Compare latest version, or the release that swReleaseID names...
      String release = args.getFirstOption("swReleaseID");
      // With swReleaseID, the target descriptor is downloaded just to read its release ID. Without
      // it, the newest version string from the host is parsed.
      SwReleaseId latest =
          release != null
              ? KickStarterAPI.downloadProgramDescriptor(
                      program.getProgramID(), host, proxySettings, release)
                  .programDescriptor.swReleaseInfo.swReleaseId
              : SwReleaseId.of(
              KickStarterAPI.readNewestVersion(
                  host,
                  proxySettings,
                  program.getProgramID()));
      // Only a strictly newer release is offered. An equal or older swReleaseID leads to the
      // 'already installed' message, so this command does not downgrade.
      if (latest.compareTo(program.getSwReleaseId()) > 0) {
        final String updateVersion;
        if (!args.isOptionSet("skipConfirmation")) {
          System.out.println("\nLatest available version: " + latest);
          String answer =
              ServiceCommands.prompt(
                  "Do you want to update to this version? (default: no) [yes/no]");
          // Only the exact answer 'yes' accepts the update. 'y', 'YES' or an empty line all leave
          // updateVersion null, so nothing is updated.
          updateVersion = "yes".equals(answer) ? latest.toString() : null;
        } else {
          updateVersion = latest.toString();
        }

        if (updateVersion != null) {
          // The descriptor is downloaded again for the chosen version, even when swReleaseID
          // already caused it to be downloaded above.
          NewProgramDescriptor newProgramDescriptor =
              KickStarterAPI.downloadProgramDescriptor(
                  program.getProgramID(), host, proxySettings, updateVersion);
          // Wraps the update so that a running service is stopped before the files change and
          // brought back afterwards. An installation that is no service has nothing to pause.
          ProgramDuringUpdateHandler servicePauseHandler =
              program.isServiceInstallation()
                  ? new ServiceAwareUpdateHandler(args, program)
                  : new ProgramDuringUpdateHandler() {
                      @Override
                      public boolean preUpdate() {
                        return true;
                      }

                      @Override
                      public void postUpdate() {}
                    };
          OfflineDirectUpdateHandler updateHandler =
              new OfflineDirectUpdateHandler(servicePauseHandler, host, newProgramDescriptor);
          program.update(ConsoleUI.create(), updateHandler, proxySettings);
          // The printed version is read back from the program after the update, not taken from
          // updateVersion.
          System.out.println("\nProgram updated to version: " + program.getSwReleaseInfo().swReleaseId);
        }
      } else {
        System.out.println("\nThe newest version is already installed.");
      }
    }
  }

  /**
   * Keeps two facts between preUpdate and postUpdate: whether the service was running, and whether
   * its process must be killed instead of restarted. preUpdate must run first, because postUpdate
   * reads both fields.
   */
  private static final class ServiceAwareUpdateHandler implements ProgramDuringUpdateHandler {
    private final Program program;
    private final ServiceHandler serviceHandler;
    private boolean wasServiceRunning;
    private boolean skipStopWait;

    private ServiceAwareUpdateHandler(@NotNull Arguments args, @NotNull Program program) {
      assert program.isServiceInstallation();
      this.program = program;
      // Elevated rights are requested only when ServiceHandler reports that they can be elevated.
      this.serviceHandler =
          ConsoleCommands.getServiceHandler(args, ServiceHandler.canElevateRights());
    }

    @Override
    public boolean preUpdate() throws KickStarterException {
      ServiceState serviceState = serviceHandler.getServiceStatus(this.program).getServiceState();
      // STARTING also counts as running, so a service that is still coming up is handled the same
      // way.
      wasServiceRunning =
          serviceState == ServiceState.STARTING || serviceState == ServiceState.RUNNING;
      if (wasServiceRunning) {
        // Without elevated rights the service process is killed after the update instead
        if (!ServiceHandler.canElevateRights() && serviceHandler.killServiceProcessSupported()) {
          skipStopWait = true;
          return true;
        }
        ServiceCommands.stopServices(List.of(this.program), this.serviceHandler);
        // Polls continuously, with no sleep or timeout, until the handler reports STOPPED. Only
        // then does preUpdate return and the update begin.
        while (serviceHandler.getServiceStatus(this.program).getServiceState()
            != ServiceState.STOPPED) {
          Thread.onSpinWait();
        }
      }

      // Always true, so this handler never cancels the update.
      return true;
    }

    @Override
    public void postUpdate() {
      // When the service was not running before the update, nothing is done afterwards and it
      // stays stopped.
      if (wasServiceRunning) {
        if (skipStopWait) {
          // On this path the service was left running through the update, and its process is
          // killed now instead of being started.
          ServiceCommands.killServiceProcesses(List.of(this.program), this.serviceHandler);
        } else {
          ServiceCommands.startServices(List.of(this.program), this.serviceHandler);
        }
      }
    }
  }
}
