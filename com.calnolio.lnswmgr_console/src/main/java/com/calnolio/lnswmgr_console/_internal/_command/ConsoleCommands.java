/*
 * Keeps a registry of console commands by name, with each command's argument descriptor, plus the
 * option names, argument predicates and validators the commands share. create registers every
 * command once, and getConsoleCommand resolves a name, giving the help command for any name not
 * registered. Static helpers give commands common steps: getting a service handler, installing a
 * service with the requested start type, asking for confirmation, checking for a running instance
 * and finding an installed program by installation ID. getServiceHandler and confirmOperation end
 * the process with exit status 1 instead of returning when they cannot go on.
 */
package com.calnolio.lnswmgr_console._internal._command;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_console._internal.ArgDescriptor;
import com.calnolio.lnswmgr_console._internal.Arguments;
import com.calnolio.lnswmgr_console._internal.Validator;
import com.calnolio.lnswmgr_core.KickStarterAPI;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.Program;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_core.service.ServiceStartType;
import com.calnolio.lnswmgr_update.ServiceUpdateException;
import com.calnolio.singleinstance.SingleInstanceManager;

import java.io.Console;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import ln.base_data.text.Text;
import ln.base_util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public final class ConsoleCommands {
	private static final Logger LOG = LogManager.getLogger(ConsoleCommands.class);
	/**
	 * Taken once at class load; it is null when the JVM has no console, for example with
	 * redirected input or output, and confirmOperation checks for that before prompting.
	 */
	private static final Console CONSOLE = System.console();
	
    public static final String COMMAND_HELP = "help";
    private static final String 
        LIST_COMMAND = "list";
    static final String
        INSTALL_COMMAND = "install";
    private static final String
        UNINSTALL_COMMAND = "uninstall",
        INSTALL_SERVICE_COMMAND = "installservice",
        START_SERVICE_COMMAND = "startservice",
        STOP_SERVICE_COMMAND = "stopservice",
        RESTART_SERVICE_COMMAND = "restartservice", 
        UPDATE_COMMAND = "update",
        VERSION_COMMAND = "version",
        PROXY_COMMAND = "proxy";
    
    static final String
        HOST_OPTION = "host",
        PROGRAM_ID_OPTION = "programID",
        INCLUDE_RELEASE_LC_STATE_OPTION = "includeReleaseLCState",
        SW_RELEASE_ID_OPTION = "swReleaseID",
        INSTALLATION_ID_OPTION = "installationID",
        NAME_OPTION = "name",
        INSTALLATION_PARAMETER_OPTION = "installationParameter",
        GOTO_URI_OPTION = "gotoURI",
        FORCE_OPTION = "force",
        START_TYPE_OPTION = "startType",
		TYPE_OPTION = "type",
		SHOW_OPTION = "show",
    	SKIP_CONFIRMATION_OPTION = "skipConfirmation",
    	SERVICE_OPTION = "service",
		DELETE_DATA_DIR_OPTION = "deleteDataDir",
    	DEMAND_OPTION = "demand";

    /**
     * Accepts exactly one value that is not blank: ["LNFOS"] passes, while [], [" "] and ["a",
     * "b"] fail.
     */
    static final Predicate<List<String>> SINGLE_NON_BLANK_ARG = args -> 
	    (args.size() == 1) && args.stream().noneMatch(String::isBlank);

    /**
     * For flags, which must come with no value at all.
     */
    static final Predicate<List<String>> EMPTY_ARGS = List::isEmpty;

    /**
     * Only a single value equal to "demand" passes, so startType accepts no other mode.
     */
    private static final Predicate<List<String>> SINGLE_DEMAND_ARG = args ->
	    (args.size() == 1) && args.stream().allMatch(DEMAND_OPTION::equals);

    /**
     * The symbolic value names the option's placeholder, "HOST" here; the validators with null
     * belong to value-less flags.
     */
    static final Validator HOST_VALIDATOR = new Validator(SINGLE_NON_BLANK_ARG, "HOST", "The host access URL. Example: https://appserver.example .");
    
    static final Validator PROGRAM_ID_VALIDATOR = new Validator(SINGLE_NON_BLANK_ARG, "PROGID", "The program ID. Example: LNFOS .");
    
    static final Validator INSTALLATION_ID_VALIDATOR = new Validator(SINGLE_NON_BLANK_ARG, "INSTID", "The installation ID, used to name a subdirectory. Default: auto-generated, based on the programID. Example: LNFOS-1 .");
    
    static final Validator URI_VALIDATOR = new Validator(SINGLE_NON_BLANK_ARG, "URI", "The URI to locate the server offering the application. Example: lns://server.example.com/goto/LNFC/database1 .");
    
    static final Validator SKIP_CONFIRMATION_VALIDATOR = new Validator(EMPTY_ARGS, null, "The flag indicates that no confirmation from the user shall be requested.");
    
    static final Validator OVERWRITE_UNREADABLE_VALIDATOR = new Validator(EMPTY_ARGS, null, "The flag indicates that if the old configuration file is unreadable, it shall be overwritten.");
    
    static final Validator SHOW_PROXY_VALIDATOR = new Validator(EMPTY_ARGS, null, "Only display the existing proxy configuration.");
    
    static final Validator START_TYPE_VALIDATOR = new Validator(SINGLE_DEMAND_ARG, "MODE", "Specify -startType=demand to request that an installed service should not be started automatically at boot, which is the default behavior.");

    static final Validator DELETE_DATA_DIR_VALIDATOR = new Validator(EMPTY_ARGS, null, "The flag indicates that the data directory for the application shall be deleted when the application is uninstalled.");
    static final Validator FORCE_VALIDATOR = new Validator(EMPTY_ARGS, null, "Skips manual confirmation.");


	/**
	 * Both maps are filled together in registerCommand, so each registered name has both a command
	 * and a descriptor.
	 */
	private final Map<String, ConsoleCommand> commandsByName = new HashMap<>();
	private final Map<String, ArgDescriptor> argDescriptorsByName = new HashMap<>();

	private ConsoleCommands() {

	}

	public static ConsoleCommands create() {
		ConsoleCommands result = new ConsoleCommands();

	    // create commands
        result.registerCommand(COMMAND_HELP, new HelpConsoleCommand());
        result.registerCommand(LIST_COMMAND, new ProgramListCommand());
        result.registerCommand(INSTALL_COMMAND, new InstallConsoleCommand());
        result.registerCommand(UNINSTALL_COMMAND, new UninstallConsoleCommand());
        result.registerCommand(INSTALL_SERVICE_COMMAND, new InstallServiceConsoleCommand());
        result.registerCommand(START_SERVICE_COMMAND, new StartServiceCommand());
        result.registerCommand(STOP_SERVICE_COMMAND, new StopServiceCommand());
        result.registerCommand(RESTART_SERVICE_COMMAND, new RestartServiceConsoleCommand());
        result.registerCommand(UPDATE_COMMAND, new UpdateConsoleCommand());
        result.registerCommand(VERSION_COMMAND, new VersionCommand());
        result.registerCommand(PROXY_COMMAND, new ConfigureProxyConsoleCommand());
        
		return result;
	}

	/**
	 * Help is registered by create, so for an instance from create the result is never null, even
	 * for misspelt names.
	 */
	public @NotNull ConsoleCommand getConsoleCommand(@NotNull String command) {
		if (commandsByName.containsKey(command)) {
			return commandsByName.get(command);
		}
		// fall back to help for unknown commands
		return commandsByName.get(COMMAND_HELP);
	}

	/**
	 * Returns the internal map itself, not a copy; its keys are the registered command names.
	 */
	public Map<String, ArgDescriptor> getArgDescriptorMap() {
		return argDescriptorsByName;
	}

    static @NotNull ServiceHandler getServiceHandler(@NotNull Arguments arguments, boolean requestDemandStartMode) {
        // System.exit ends the JVM, so ServiceHandler.create is reached only when service handling
        // is available.
        if (!ServiceHandler.isServiceHandlerAvailable()) {
        	LOG.fatal("Operation " + arguments.getCommand() + 
                    " requires support for service handling, which is not available for this operating system. Exit.");
            System.exit(1);
        }
        return ServiceHandler.create(requestDemandStartMode);
    }

    public static void info(@NotNull Logger log, @NotNull String msg) {
        // The message goes both to the given logger at info level and to standard output.
        log.info(msg);
        System.out.println(msg);
    }

    static void installService(@NotNull Logger log, @NotNull ServiceHandler serviceHandler,
    		@NotNull Arguments args, @NotNull Program program) throws KickStarterException, ServiceUpdateException {
    	// determine start type, start immediately if started automatically
		ServiceStartType startType = DEMAND_OPTION.equals(args.getFirstOption(
				START_TYPE_OPTION)) ? ServiceStartType.MANUALLY :
						ServiceStartType.AUTOMATICALLY;

		// Only the first startType value counts: "demand" gives MANUALLY, and any other value or
		// no option gives AUTOMATICALLY, which installs and starts the service at once. A manual
		// service is only installed. Handler exceptions propagate before the info message, so the
		// message appears only after success.
		if (startType == ServiceStartType.AUTOMATICALLY) {
			serviceHandler.installServiceAndStart(program, ServiceStartType.AUTOMATICALLY);
		    info(log, "Service for program " + program.getProgramID() + " was configured and started.");
		}
		else {
			serviceHandler.installService(program, startType);
		    info(log, "Service for program " + program.getProgramID() + " was configured.");
		}
    }

    
    static void confirmOperation(@NotNull Arguments arguments) {
        // With the force option no console is needed and nothing is asked.
        if (arguments.isOptionSet(FORCE_OPTION)) {
            // user decided to skip confirmation
            return;
        }
        
        // Without a console no answer can be read, so the process ends with status 1.
        if (CONSOLE == null) {
        	LOG.fatal("Operation " + arguments.getCommand() + 
                    " was requested without -" + FORCE_OPTION + " option, but redirection " +
        			"prevents an interactive confirmation. Exit.");
        	System.exit(1);
        }
        CONSOLE.printf("Please confirm operation " + arguments.getCommand() + " (default: no) [yes/no]: ");
        String answer = CONSOLE.readLine();
        // Accepted answers begin with lowercase "yes" or are exactly "y" or "Y"; anything else,
        // including an empty answer, falls through to exit status 1.
        if (!StringUtil.isEmpty(answer) && (answer.startsWith("yes") || answer.equalsIgnoreCase("y"))) {
            // confirmed
            return;
        }
        LOG.fatal("Operation " + arguments.getCommand() + " not confirmed. Exit.");
        System.exit(1);
    }

    static boolean isInstanceRunning(@NotNull Program program) {
        try {
            // The check is made on the program's install directory, converted to a JDK path.
            return SingleInstanceManager.isSingleInstanceRunning(
            		JdkFileBridge.toJdkPath(program.getInstallDir()));
        }
        catch (IOException e) {
            // fall through
        }
        // An IOException during the check is treated as no instance running.
        return false;
    }

    /**
     * Fails with KickStarterException when no installed program has that installation ID.
     */
    static @NotNull Program findInstalledProgram(String installationID) throws IOException, KickStarterException {
        // The installation ID is matched against the name of each program's install directory, and
        // the first match wins; an IOException from loading the installed programs propagates to
        // the caller.
        return KickStarterAPI.loadInstalledPrograms().stream()
                .filter(p -> p.getInstallDir().name().equals(installationID))
                .findFirst()
                .orElseThrow(() -> new KickStarterException(
                        Text.valueOf("Can't find program with installation ID: " + installationID)));
    }

	private void registerCommand(@NotNull String commandName, @NotNull ConsoleCommand command) {
		// Map.put returns any previous command, so registering the same name twice throws
		// IllegalStateException; the descriptor is created here once and kept.
		if (commandsByName.put(commandName, command) != null) {
			throw new IllegalStateException(String.format("Command with key '%s' registered twice!", commandName));
		}
		argDescriptorsByName.put(commandName, command.createArgDescriptor());
	}

}
