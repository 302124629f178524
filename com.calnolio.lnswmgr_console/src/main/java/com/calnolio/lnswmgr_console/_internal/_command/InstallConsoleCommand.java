/*
 * Describes and runs the install command. createArgDescriptor offers four alternatives: a bare
 * wizard form, a desktop application form that needs host and programID, a service form that also
 * needs the service flag, and a Goto-URI form that needs only gotoURI. execute first runs
 * InstallWizard on the arguments. It then installs either from a parsed Goto-URI or from host,
 * programID and an optional release, registers the program as a service when the service flag is
 * set, and records the program in the Configuration. The release ID validator is package-visible,
 * and the update command reuses it.
 */
package com.calnolio.lnswmgr_console._internal._command;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.lnswmgr_console._internal.Alternative;
import com.calnolio.lnswmgr_console._internal.ArgDescriptor;
import com.calnolio.lnswmgr_console._internal.Arguments;
import com.calnolio.lnswmgr_console._internal.ConsoleUI;
import com.calnolio.lnswmgr_console._internal.Validator;
import com.calnolio.lnswmgr_core.GotoURI;
import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_core.KickStarterAPI;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.Program;
import com.calnolio.lnswmgr_core.config.Configuration;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_update.ServiceUpdateException;
import com.calnolio.program.SwReleaseId;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import ln.base_data.text.Name;
import ln.base_util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

class InstallConsoleCommand implements ConsoleCommand {

  /**
   * Each mode's description is also used, through toString, as the name of its alternative in
   * createArgDescriptor, so help output shows these texts. A mode's availability is computed by
   * its supplier on every isAvailable call, not once.
   */
  enum InstallMode {
    APPLICATION(
        "Install as desktop application",
        Suppliers.alwaysTrue),
    /**
     * Available only while ServiceHandler reports a service handler, checked anew on each
     * isAvailable call.
     */
    SERVICE(
        "Install as a service",
        ServiceHandler::isServiceHandlerAvailable
    ) ,
    GOTO_URI(
        "Install via Goto-URI",
        Suppliers.alwaysTrue
        );

    private final String description;
    private final BooleanSupplier availability;

    InstallMode(String description, BooleanSupplier availability) {
      this.description = description;
      this.availability = availability;
    }

    /**
     * A nested holder is needed because the enum constants precede any static field of the enum,
     * so naming such a field in their arguments would be an illegal forward reference.
     */
    private static final class Suppliers {
      private static final BooleanSupplier alwaysTrue = () -> true;
    }

    @Override
    public String toString() {
      return description;
    }

    boolean isAvailable() {
      return availability.getAsBoolean();
    }
  }

  private static final Logger logger = LogManager.getLogger(InstallConsoleCommand.class);

  @Override
  public ArgDescriptor createArgDescriptor() {
    // Accepts the list only if every value is non-empty and has ':' after at least one character.
    // For example, 'port:81' passes, while ':81' (index 0) and 'port' (index -1) fail. An empty
    // list passes, because allMatch is true on no elements.
    final Predicate<List<String>> installationParameterPredicate =
        (list -> {
          return list.stream()
              .allMatch(
                  v -> {
                    if (StringUtil.isEmpty(v)) return false;
                    if (v.indexOf(':') <= 0) return false;
                    return true;
                  });
        });
    var programNameValidator =
        new Validator(
            ConsoleCommands.SINGLE_NON_BLANK_ARG,
            "INSTNAME",
            "The display name of the installed application. "
                + "Default: auto-generated, based on the programName. "
                + "Example: 'Acme.Reporting Engine-1' .");
    var installationParameterValidator =
        new Validator(
            installationParameterPredicate,
            "PARAM",
            "An installation parameter, consisting of key and value, separated by ':'. "
                + "The flag can be used multiple times to supply multiple parameters. "
                + "Example: port:81 .");
    // The service flag is checked with EMPTY_ARGS and has no value placeholder, so it is given
    // without a value.
    var serviceValidator =
        new Validator(
            ConsoleCommands.EMPTY_ARGS,
            null,
            "The flag indicates that an offline program shall be installed as a service.");

    // The gotoURI alternative needs nothing else, while the application and service alternatives
    // share host and programID and differ by the service flag and startType.
    return new ArgDescriptor(
        List.of(
            new Alternative.Builder().name("wizard").build(),
            new Alternative.Builder()
                .name(InstallMode.APPLICATION.toString())
                .mandatory(
                    Map.entry(
                        "host",
                        ConsoleCommands.HOST_VALIDATOR),
                    Map.entry(
                        "programID",
                        ConsoleCommands.PROGRAM_ID_VALIDATOR))
                .optional(
                    Map.entry("swReleaseID", releaseIdValidator),
                    Map.entry(
                        "installationID",
                        ConsoleCommands.INSTALLATION_ID_VALIDATOR),
                    Map.entry("name", programNameValidator),
                    Map.entry(
                        "installationParameter",
                        installationParameterValidator))
                .build(),
            new Alternative.Builder()
                .name(InstallMode.SERVICE.toString())
                .mandatory(
                    Map.entry(
                        "host",
                        ConsoleCommands.HOST_VALIDATOR),
                    Map.entry(
                        "programID",
                        ConsoleCommands.PROGRAM_ID_VALIDATOR),
                    Map.entry("service", serviceValidator))
                .optional(
                    Map.entry("swReleaseID", releaseIdValidator),
                    Map.entry(
                        "installationID",
                        ConsoleCommands.INSTALLATION_ID_VALIDATOR),
                    Map.entry("name", programNameValidator),
                    Map.entry(
                        "installationParameter",
                        installationParameterValidator),
                    Map.entry(
                        "startType",
                        ConsoleCommands.START_TYPE_VALIDATOR))
                .build(),
            new Alternative.Builder()
                .name(InstallMode.GOTO_URI.toString())
                .mandatory(
                    Map.entry("gotoURI", ConsoleCommands.URI_VALIDATOR))
                .build()),
        "Install an online or offline program. "
            + "Starts the install wizard when called without any or with incomplete mandatory options.");
  }

  @Override
  public boolean hasWizard() {
    return true;
  }

  @Override
  public void execute(final Arguments args)
      throws KickStarterException,
          InterruptedException,
          IOException,
          ServiceUpdateException {
    // The wizard runs before any option is read, so everything below uses the options as they
    // stand after it returns.
    new InstallWizard(args).run();
    String gotoURI = args.getFirstOption("gotoURI");

    // ui may be null. It is passed unchanged to the Goto-URI parser and to both install calls.
    @Nullable
    ConsoleUI ui = ConsoleUI.create();
    Configuration cfg = Configuration.get();

    final Program program;
    // A gotoURI option takes precedence. host, programID, name and the other options are then
    // ignored, and the program is always installed as a UI application with a NIL name.
    if (gotoURI != null) {
      program =
          KickStarterAPI.install(
              Name.NIL,
              GotoURI.parse(gotoURI, KickStarterAPI::loadInstalledOnlinePrograms, ui),
              cfg.getInstalledProgramsNames(),
              InstallationType.UIApplication,
              "FastestDownloadOption",
              cfg.getProxySettings(),
              ui);
    } else {
      // new URL throws MalformedURLException, which is an IOException, when host is not a valid
      // URL.
      URL hostURI = new URL(args.getFirstOption("host"));
      String programID = args.getFirstOption("programID");
      assert programID != null;
      String programVersion = args.getFirstOption("swReleaseID");
      ProxySettings proxySettings = cfg.getProxySettings();
      // Without swReleaseID, the newest version is first read from the host with the configured
      // proxy.
      if (programVersion == null)
        programVersion = KickStarterAPI.readNewestVersion(hostURI, proxySettings, programID);
      assert programVersion != null;
      boolean asService = args.isOptionSet("service");
      program =
          KickStarterAPI.install(
              Name.safeValueOf(args.getFirstOption("name")),
              cfg.getInstalledProgramsNames(),
              Name.safeValueOf(args.getFirstOption("installationID")),
              asService ? InstallationType.Service : InstallationType.UIApplication,
              args.getOptionList("installationParameter").stream()
                  .collect(
                      IMap.collector(
                          v -> v.substring(0, v.indexOf(':')),
                          v -> Name.safeValueOf(v.substring(v.indexOf(':') + 1)))),
              programID,
              "FastestDownloadOption",
              hostURI,
              programVersion,
              null,
              proxySettings,
              ui);
      // Service registration comes after the files are installed. If it fails, the program is
      // still recorded in the configuration before the exception is rethrown, so the installation
      // remains known.
      try {
        if (asService) {
          ServiceHandler serviceHandler =
              ConsoleCommands.getServiceHandler(args, true);
          ConsoleCommands.installService(logger, serviceHandler, args, program);
        }
      } catch (ServiceUpdateException | KickStarterException ex) {
        logger.error(
            "Program "
                + program.getProgramID()
                + " was installed, "
                + "but failed to be registered as a service.");
        cfg.programAdded(program);
        throw ex;
      }
    }
    // Reached by both branches when installation and any service registration succeed.
    cfg.programAdded(program);
  }

  /**
   * Accepts exactly one non-empty value that parses either as a SwReleaseId or as a plain int.
   * '1811' can therefore pass as a feature release ID even when SwReleaseId.of rejects it. An
   * empty list or two values fail the size check.
   */
  private static final Predicate<List<String>> releaseIdPredicate =
      (list ->
          !(list.size() != 1
              || !list.stream()
                  .allMatch(
                      (v) -> {
                        if (StringUtil.isEmpty(v)) return false;
                        else
                          try {
                            SwReleaseId.of(v);
                            return true;
                          } catch (IllegalArgumentException iae) {
                            // Fallthrough to NFE handling
                          }
                        try {
                          Integer.parseInt(v);
                          return true;
                        } catch (NumberFormatException nfe) {
                          return false;
                        }
                      })));

  /**
   * Also used by UpdateConsoleCommand for its swReleaseID option.
   */
  static final Validator releaseIdValidator =
      new Validator(
          releaseIdPredicate,
          "RELID",
          "The software release ID or just the feature release ID. "
              + "Default: newest version (preferably LTS). "
              + "Example: 1811.0.1+47, 1811+53, or 1811 .");
}
