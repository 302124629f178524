/*
 * Implements a console command that prints either the programs installed locally or the programs a
 * remote host offers for installation. createArgDescriptor declares two accepted argument sets: a
 * mandatory host with an optional program ID and life cycle filter, or just an optional program
 * ID. execute branches on whether a host was given. In the remote case it reads the host's program
 * list, downloads the descriptor of every listed version, and prints only versions whose life
 * cycle state at release date is in the requested set. Per-program and per-version read failures
 * are logged and skipped, so one bad entry does not abort the listing.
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
import com.calnolio.lnswmgr_core.Program;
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

class ListProgramsCommand implements ConsoleCommand {

	private static final Logger log = LogManager.getLogger(ListProgramsCommand.class);

	@Override
	public ArgDescriptor createArgDescriptor() {
		// An entry is valid only if it is non-empty and exactly matches an enum constant name,
		// since valueOf is case-sensitive. An empty list passes, because allMatch on an empty
		// stream is true.
		Predicate<List<String>> isLCStateValid = lcStates -> {
			return lcStates.stream().allMatch(s -> {
				ReleaseLifeCycleState res;

				if (!StringUtil.isEmpty(s)) {
					try {
						res = ReleaseLifeCycleState.valueOf(s);
					} catch (IllegalArgumentException e) {
						res = null;
					}
				} else {
					res = null;
				}
				return res != null;
			});
		};

		// This state is always included. It is named in the help text here and re-added in
		// execute, so both places must agree.
		final var RELEASE_LC_STATE_DEF = ReleaseLifeCycleState.GENERAL_AVAILABLE;

		String lcStateParamDef = String.format(
				"Specifies the life cycle state for programs to be listed, additionally to the default: %s. The flag can be used multiple times. Valid values are: %s .",
				RELEASE_LC_STATE_DEF.toString(),
				Arrays.stream(ReleaseLifeCycleState.values()).map(ReleaseLifeCycleState::toString).collect(Collectors.joining(",")));
		var includeReleaseLCState = new Validator(isLCStateValid, "LIFECYCLE", lcStateParamDef);

		// includeReleaseLCState appears only in the host alternative, so a life cycle filter is
		// accepted only for remote listings.
		return new ArgDescriptor(List.of(
				new Alternative.Builder()
						.mandatory(
								Map.entry("host", ConsoleCommands.HOST_VALIDATOR)
						).optional(
								Map.entry("programID", ConsoleCommands.PROGRAM_ID_VALIDATOR),
								Map.entry("includeReleaseLCState", includeReleaseLCState)
						).build(),
				new Alternative.Builder()
						.optional(
								Map.entry("programID", ConsoleCommands.PROGRAM_ID_VALIDATOR)
						).build()
		), "List all installable programs on the specified host. List all installed programs when no host is specified.");
	}

	@Override
	public void execute(Arguments args) throws Exception {
		String host = args.getFirstOption("host");
		String programID = args.getFirstOption("programID");

		System.out.println();
		if (host == null) {
			System.out.println("\nLocally installed programs:");
			KickStarterAPI.loadInstalledPrograms().forEach(programInstall -> {
				// A null programID lists everything, otherwise only an exact, case-sensitive ID
				// match is printed.
				if (programID == null || programID.equals(programInstall.getProgramID())) {
					// gotoURI is appended only for ONLINE programs. The status suffix checks the
					// service flag first, so a running process is probed only for non-service
					// installations.
					System.out.println(
						  programInstall.getProgramID()
						+ ": installationID=" +programInstall.getInstallDir().name()
						+ " programName=" +programInstall.getProgramName()
						+ " programType=" +programInstall.getProgramType()
						+ (programInstall.getProgramType().equals(ProgramType.ONLINE)? " gotoURI=" +programInstall.createGotoUri() : "")
						+ " swReleaseID="+ programInstall.getSwReleaseId().toString()
						+ (programInstall.isServiceInstallation()
								? ", installed as service" : (ConsoleCommands.isInstanceRunning(programInstall)) ?  ", is running as application process" : "")
					);
				}
			});
		} else {
			// A malformed host string throws here and ends the command before the remote header is
			// printed.
			URL hostUrl = new URL(host);
			// Copied into a mutable list so the default state can be added without touching the
			// parsed arguments.
			var includeReleaseLCState = new LinkedList<String>(args.getOptionList("includeReleaseLCState"));
			var releaseLCStateDef = ReleaseLifeCycleState.GENERAL_AVAILABLE.toString();
			// The contains check avoids a duplicate. For example, no flags yields
			// [GENERAL_AVAILABLE], and passing GENERAL_AVAILABLE explicitly leaves a single entry.
			if (!includeReleaseLCState.contains(releaseLCStateDef)) includeReleaseLCState.add(releaseLCStateDef);

			ProxySettings proxySettings = Configuration.get().getProxySettings();

			System.out.println("\nPrograms installable from host " + host);
			KickStarterAPI.readInstallablePrograms(hostUrl, proxySettings).filter(p -> programID == null || programID.equals(p.getProgramID())).forEach(installableProgram -> {
				IList<ProgramDescriptorLocation> pdLocations = null;
				try {
					pdLocations = KickStarterAPI.readInstallableProgramDescriptorLocations(hostUrl, proxySettings, installableProgram.getProgramID());
				} catch (KickStarterException e) {
					log.warn("Failed to read program descriptor location for " + installableProgram.getProgramID(), e);
					// This return leaves only the lambda for this program, so listing continues
					// with the next one.
					return;
				}
				pdLocations.forEach(pdLocation -> {
					ProgramDescriptor pd = null;
					try {
						Program program = KickStarterAPI.downloadProgramDescriptor(installableProgram.getProgramID(), hostUrl, proxySettings,
								pdLocation.getVersion());
						pd = program.programDescriptor;
					} catch (KickStarterException | IOException e) {
						log.warn("Failed to download program descriptor " + installableProgram.getProgramID() + " version " + pdLocation.getVersion(), e);
						// Skips just this version, and the remaining versions of the same program
						// are still processed.
						return;
					}

					// States are compared as strings, so a match depends on the state's toString
					// equalling the name the user supplied.
					if (includeReleaseLCState.contains(pd.swReleaseInfo.releaseLifeCycleStateAtReleaseDate.toString())) {
						System.out.println();
						System.out.println(
								"programID=" + installableProgram.getProgramID()
								+ " programName=" +installableProgram.getProgramName()
								+ " type=" +installableProgram.getProgramType().toString()
						);
						System.out.println(
								"  swProductID=" +pd.swReleaseInfo.swProductId
								+ " swProductName=" +pd.swReleaseInfo.swProductName
								+ " swReleaseID=" +pd.swReleaseInfo.swReleaseId
								+ " ltsRelease=" +pd.swReleaseInfo.ltsRelease
								+ " releaseDate=" +pd.swReleaseInfo.releaseDate
						);
						System.out.println(
								"  releaseLCStateAtReleaseDate=" + pd.swReleaseInfo.releaseLifeCycleStateAtReleaseDate.toString()
								+ " estimatedEOLDate=" + pd.swReleaseInfo.estimatedEndOfLifeDate
								+ (installableProgram.getProgramType().equals(ProgramType.ONLINE) ? " gotoURI=" +toGotoUrl(installableProgram, host) : "")
						);
					}

				});
			});
		}
		System.out.println();
	}

	private @NotNull String toGotoUrl(final @NotNull InstallableProgram p, final @NotNull String urlStr) {
		// replaceFirst: with replaceAll a trailing slash would also match the empty end position, appending the path twice
		return urlStr
				.replaceAll("^http", "ln")
				.replaceFirst("/?$", "/goto/"+p.getProgramID());
	}

}
