/*
 * Prints programs to standard output: either those installed locally or those that a host offers
 * for installation. createArgDescriptor declares two alternatives. One has a mandatory host plus
 * optional programID and life cycle filters; the other has only an optional programID. execute
 * branches on whether a host was given. With a host it reads the installable programs, then each
 * program's descriptor locations, downloads one descriptor per location, and prints it only if its
 * life cycle state is in the allowed set. A failure for one program or one version is logged as a
 * warning and skipped, so the rest of the listing still prints.
 */
package com.calnolio.lnswmgr_console._internal._command;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.lnswmgr_console._internal.Alternative;
import com.calnolio.lnswmgr_console._internal.ArgDescriptor;
import com.calnolio.lnswmgr_console._internal.Arguments;
import com.calnolio.lnswmgr_console._internal.Validator;
import com.calnolio.lnswmgr_core.KickStarterAPI;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.config.Configuration;
import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_core.data.ProgramDescriptorLocation;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramType;
import com.calnolio.program.ReleaseLifeCycleState;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ln.base_util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Lists the locally installed programs or the programs installable from a host.
 */
class ProgramListCommand implements ConsoleCommand
{
    @Override
    public ArgDescriptor createArgDescriptor()
    {
        //@formatter:off
        Predicate<List<String>> isLCStateValid = list -> list.stream().allMatch(string -> {
            // rlcs stays null for an empty string or for a name that valueOf rejects, so that
            // entry fails the check. valueOf matches enum constant names exactly, case included. A
            // list with no entries passes, because allMatch is true on an empty stream.
            ReleaseLifeCycleState rlcs = null;
            if (!StringUtil.isEmpty(string)) {
                try {
                    rlcs = ReleaseLifeCycleState.valueOf(string);
                }
                catch (IllegalArgumentException ex) {
                    // swallow - check will fail
                }
            }
            return rlcs != null;
        });
        // Binds the check to the placeholder LIFECYCLE. The help text lists every enum value
        // joined by commas, so new states appear in it without edits here.
        Validator releaseLCStateValidator = new Validator(
            isLCStateValid,
            "LIFECYCLE",
            String.format(
                "Specifies the life cycle state for programs to be listed, additionally to the default: %s. " +
                    "The flag can be used multiple times. " +
                    "Valid values are: %s .",
                ReleaseLifeCycleState.GENERAL_AVAILABLE.toString(),
                Arrays.stream(ReleaseLifeCycleState.values())
                    .map(ReleaseLifeCycleState::toString)
                    .collect(Collectors.joining(","))
            )
        );
        // list installable or installed programs
        List<Alternative> alternatives = List.of(
            new Alternative.Builder()
                .mandatory(Map.entry("host", ConsoleCommands.HOST_VALIDATOR))
                .optional(Map.entry("programID", ConsoleCommands.PROGRAM_ID_VALIDATOR),
                    Map.entry("includeReleaseLCState", releaseLCStateValidator))
                .build(),
            new Alternative.Builder()
                .optional(Map.entry("programID", ConsoleCommands.PROGRAM_ID_VALIDATOR))
                .build()
        );
        //@formatter:on
        return new ArgDescriptor(
            alternatives,
            "List all installable programs on the specified host. " +
                "List all installed programs when no host is specified."
        );
    }

    @Override
    public void execute(Arguments options) throws Exception
    {
        // A null host selects the local listing below. A null programID turns off the ID filter in
        // both branches.
        String location = options.getFirstOption("host");
        String programID = options.getFirstOption("programID");

        System.out.println();
        if (location == null) {
            System.out.println("\nLocally installed programs:");
            KickStarterAPI.loadInstalledPrograms().forEach(p -> {
                // Program IDs are compared with equals, so the filter is exact and case sensitive.
                if (programID == null || programID.equals(p.getProgramID())) {
                    // ONLINE programs also get a goto URI. Service installations are reported as
                    // such; only for the others is a running application process checked.
                    System.out.println(p.getProgramID() + ": " +

                        "installationID=" + p.getInstallDir().name() +
                        " programName=" + p.getProgramName() +
                        " programType=" + p.getProgramType() +
                        (p.getProgramType().equals(ProgramType.ONLINE) ? " gotoURI=" + p.createGotoUri() : "") +
                        " swReleaseID=" + p.getSwReleaseId().toString() +
                        (p.isServiceInstallation() ? ", installed as service" : (ConsoleCommands.isInstanceRunning(p) ? ", is running as application process" : ""))
                    );
                }
            });
        }
        else {
            // A malformed host string throws here, after the leading blank line but before any
            // program is listed.
            final URL hostURL = new URL(location);
            // Copied into a mutable list because the default state is appended below. With no flag
            // given, the list holds only GENERAL_AVAILABLE.
            List<String> includeReleaseLCState = new LinkedList<>(options.getOptionList("includeReleaseLCState"));
            String rlcsDefault = ReleaseLifeCycleState.GENERAL_AVAILABLE.toString();
            // The contains check keeps the default from appearing twice when it was also passed
            // explicitly.
            if (!includeReleaseLCState.contains(rlcsDefault)) {
                includeReleaseLCState.add(rlcsDefault);
            }
            // Read once and reused for every request to the host in this listing.
            ProxySettings proxySettings = Configuration.get().getProxySettings();
            System.out.println("\nPrograms installable from host " + location);
            KickStarterAPI.readInstallablePrograms(hostURL, proxySettings).filter(p -> {
                return programID == null || programID.equals(p.getProgramID());
            }).forEach(program -> {
                final IList<ProgramDescriptorLocation> descriptorLocations;
                try {
                    // Returning from the lambda on failure skips only this program; the outer
                    // forEach goes on with the next one.
                    descriptorLocations = KickStarterAPI.readInstallableProgramDescriptorLocations(hostURL, proxySettings, program.getProgramID());
                }
                catch (KickStarterException ex) {
                    logger.warn("Failed to read program descriptor location for " + program.getProgramID(), ex);
                    return;
                }
                // Each location carries a version, and a descriptor is downloaded per version, so
                // one program can print several entries.
                descriptorLocations.forEach(loc -> {
                    final ProgramDescriptor programDescriptor;
                    try {
                        programDescriptor =
                            KickStarterAPI
                                .downloadProgramDescriptor(program.getProgramID(), hostURL, proxySettings, loc.getVersion())
                                .programDescriptor;
                    }
                    catch (KickStarterException | IOException ex) {
                        logger.warn("Failed to download program descriptor " + program.getProgramID() + " version " + loc.getVersion(), ex);
                        return;
                    }
                    // The filter compares the descriptor's state by its string form against the
                    // option strings. Versions whose state is not included print nothing at all.
                    if (!includeReleaseLCState.contains(programDescriptor.swReleaseInfo.releaseLifeCycleStateAtReleaseDate.toString())) {
                        return;
                    }
                    // The blank line separates the entries of consecutive versions.
                    System.out.println();
                    System.out.println(
                        "programID=" + program.getProgramID() + " " +
                            "programName=" + program.getProgramName() + " " +
                            "type=" + program.getProgramType().toString()
                    );
                    System.out.println(
                        "  " +
                            "swProductID=" + programDescriptor.swReleaseInfo.swProductId + " " +
                            "swProductName=" + programDescriptor.swReleaseInfo.swProductName + " " +
                            "swReleaseID=" + programDescriptor.swReleaseInfo.swReleaseId + " " +
                            "ltsRelease=" + programDescriptor.swReleaseInfo.ltsRelease + " " +
                            "releaseDate=" + programDescriptor.swReleaseInfo.releaseDate
                    );
                    System.out.println(
                        "  " +
                            "releaseLCStateAtReleaseDate=" + programDescriptor.swReleaseInfo.releaseLifeCycleStateAtReleaseDate.toString() + " " +
                            "estimatedEOLDate=" + programDescriptor.swReleaseInfo.estimatedEndOfLifeDate +
                            (program.getProgramType().equals(ProgramType.ONLINE) ? " gotoURI=" + buildGotoUri(program, location) : "")
                    );
                });
            });
        }
        // Printed in both branches, so the output is framed by blank lines whether or not anything
        // matched.
        System.out.println();
    }

    private static final Logger logger = LogManager.getLogger(ProgramListCommand.class);

    /**
     * Builds a goto URI from the given program ID and host location.
     *
     * @param program
     *     Installable program.
     * @param host
     *     Program host location.
     * @return the goto URI.
     */
    private @NotNull String buildGotoUri(@NotNull InstallableProgram program, @NotNull String host)
    {
        // For example, a host starting with "https" becomes one starting with "lns". Both "/repo"
        // and "/repo/" end as "/repo/goto/" followed by the program ID, because "/?$" also
        // consumes a single trailing slash.
        String uri = host;
        // replace "http" with "ln"
        uri = uri.replaceAll("^http", "ln");
        // add goto and program ID to the path
        uri = uri.replaceFirst("/?$", "/goto/" + program.getProgramID());
        return uri;
    }
}
