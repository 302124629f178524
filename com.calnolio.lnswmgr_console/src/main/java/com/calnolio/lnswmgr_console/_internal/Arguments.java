/*
 * Parses the raw command line into one command word and a map of options, then checks them against
 * the ArgDescriptors from ConsoleCommands. Construction does all the work: each argument is read
 * in turn, words starting with '-' become options, and any other word must be a known command
 * name. Afterwards a missing command, an -h/-help option, or a line that matches no Alternative is
 * handled. Each failure prints usage to standard error and throws ArgumentParsingException, so a
 * constructed instance always holds a known command. Later callers query options by name or add
 * more with addOption.
 */
package com.calnolio.lnswmgr_console._internal;

import com.calnolio.lnswmgr_console._internal._command.ConsoleCommand;
import com.calnolio.lnswmgr_console._internal._command.ConsoleCommands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Arguments {

	private static final Logger logger = LogManager.getLogger(Arguments.class);
	/**
	 * Maps each option name to its values in command-line order. A flag without '=' maps to an
	 * empty list, and a repeated option appends another value.
	 */
	private final Map<String, List<String>> options = new HashMap<>();
	private final ConsoleCommands consoleCommands;
	private final Map<String, ArgDescriptor> descriptors;
    // ------------------------ instance fields ------------------------
    private String command = null;

    // ------------------------ constructors ------------------------

    public Arguments(@NotNull ConsoleCommands consoleCommands, String[] args) {
	    this.consoleCommands = consoleCommands;
	    descriptors = consoleCommands.getArgDescriptorMap();
        parseArguments(args); // will validate the parse
    }

    // ------------------------ methods ------------------------

	public boolean hasAnyOptions() {
		return !options.isEmpty();
	}

	/**
	 * @return the first value of an option flag such as -threads=4,
	 * or null if the option has not been set in the command line or has no value.
	 */
	@Nullable
	public String getFirstOption(@NotNull String key) {
			List<String> valueList = options.get(key);
			if (valueList == null || valueList.isEmpty()){
				return null;
			} else {
				return valueList.get(0);
			}
		}

	public void printHelpForAllCommands(){
		System.err.println("Valid sub-commands are:");
		// Commands are listed sorted by name, each with all of its alternatives.
		descriptors.entrySet().stream().sorted(Map.Entry.comparingByKey(String::compareTo))
				.forEach(descriptorEntry -> printDescriptor(descriptorEntry.getValue(), descriptorEntry.getKey()));
	}

	public void addOption(@NotNull String key, @NotNull String value){
		// Builds the textual form and reuses the normal option parser, so addOption("threads",
		// "4") records threads=[4]. The structure check is not run again.
		parseArgument(String.format("-%s=%s", key, value));
	}

	public void addOption(@NotNull String key) {
		parseArgument(String.format("-%s", key));
	}

	private void parseArguments(@NotNull String[] args) {
        for (String argument : args) {
            parseArgument(argument);
        } // next for
		if (command == null){
			printHelpForAllCommands();
			throw new ArgumentParsingException(
					"No subcommand specified. A command line always contains exactly one command word, which does not start with '-'.");
		}

		// A help option takes precedence: the command is replaced by help and the structure check
		// is skipped, so any other options pass unchecked.
		if (options.containsKey("h")
		|| options.containsKey("help")
		){
			this.command = "help";
		} else {
			checkCommandStructure(descriptors);
		}
    }

    /**
     * Parses the argument as an option if it starts with '-',
     * otherwise sets it as the current command if it is a known command word.
     * @param argument the current command line argument
     */
    private void parseArgument(String argument){
		if (argument == null){
			LogManager.getLogger().fatal("Should not happen");
			throw new ArgumentParsingException("Should not happen, arguments list contained null pointer."); // should never happen.
		}

		if (argument.startsWith("-")) {
            parseOption(argument);
        } else {
	        // An unknown word aborts parsing at once, before later arguments are read.
	        if (descriptors.containsKey(argument)) {
                this.command = argument;
            } else {
				String message = "Subcommand '" + argument + "' is not known.";

				LogManager.getLogger().fatal(message);
				printHelpForAllCommands();
				throw new ArgumentParsingException(message);
			}
        }
    }

    private void checkCommandStructure(@NotNull Map<String, ArgDescriptor> descriptors) {
		logger.trace(String.format("Current command line options are '%s' .", options.toString()));

		ArgDescriptor argDescriptor = descriptors.get(command);
		Set<Alternative> commandStructure = argDescriptor.getCommandStructure();
		ConsoleCommand consoleCommand = consoleCommands.getConsoleCommand(command);

		// The line is valid when at least one alternative matches. A command with a wizard may
		// leave mandatory flags out.
		boolean valid = commandStructure.stream()
				.anyMatch(alternative -> alternative.matchesFlags(options, consoleCommand.hasWizard()));

		if (!valid){
			printCommandHelp(descriptors);
			throw new ArgumentParsingException("This is not a valid combination of options.");
		}
	}

	private void printCommandHelp(@NotNull Map<String, ArgDescriptor> descriptors) {
		System.err.println("The sub-command '" + command + "' may be used like this:");
		printDescriptor(descriptors.get(command), command);
	}

	private void printDescriptor(@NotNull ArgDescriptor argDescriptor, @NotNull String command) {
		argDescriptor.getCommandStructure().forEach(alternative -> {
			System.err.println(command + " " + alternative.mandatoryFlagsString() + " " + alternative.optionalFlagsString());
			alternative.forEachMandatory((key, validator) -> System.err.println("    -" + key + validator.symbolicValueString() + ": " + validator.getHelpText()));
			alternative.forEachOptional((key, validator) -> System.err.println("    -" + key + validator.symbolicValueString() + ": " + validator.getHelpText()));

		});
		System.err.println("    " + argDescriptor.getHelpText() + "\n\n");
	}

	@NotNull
	public List<String> getOptionList(@NotNull String optionName){
		List<String> optionList = this.options.get(optionName);
		if (optionList != null) {
			// Returns an unmodifiable copy, so callers cannot alter the parsed options.
			return List.copyOf(optionList);
		} else {
			return Collections.emptyList();
		}
	}

	@NotNull
	public String getCommand() {
		// Cannot trigger on a constructed instance, because parseArguments throws when no command
		// was found.
		if (command == null){
			throw new IllegalStateException("Should not happen");
		}
		return command;
	}

	public boolean isOptionSet(@NotNull String optionName){
		return options.containsKey(optionName);
	}

	/**
	 * Parses an option argument of the current command provided by the underlying operating system
	 * @param option the command line argument including the leading dash '-'.
	 */
	private void parseOption(@NotNull String option){
		String strippedOption = option;
		if (strippedOption.startsWith("-")){
			strippedOption = strippedOption.substring(1);
			if (strippedOption.startsWith("-")){
				// both '-option' and '--option' are allowed
				strippedOption = strippedOption.substring(1);
			}
		}
		// Only the first '=' splits name from value. -a=b=c gives name a and value b=c; -a= gives
		// an empty value; --threads=4 gives threads and 4 once both dashes are stripped. A third
		// leading dash stays in the name.
		int indexOfEqualSign = strippedOption.indexOf("=");
		if (indexOfEqualSign == -1){
			if (StringUtil.isEmpty(strippedOption)){
				throw new ArgumentParsingException("Malformed option. The name of the option after '-' cannot be empty.");
			}
			// empty value, probably a boolean 'flag'.
			addOptionValue(strippedOption, null);
		} else {
			if (indexOfEqualSign == 0){
				// illegal
				throw new ArgumentParsingException("Malformed option'" + option + "'. The name of the option between '-' and '=' cannot be empty.");
			} else {
				addOptionValue(strippedOption.substring(0, indexOfEqualSign), strippedOption.substring(indexOfEqualSign + 1));
			}
		}
	}

	/**
	 * @param name the option name
	 * @param value if null, only the option name is recorded, as a flag.
	 */
	private void addOptionValue(@NotNull String name, @Nullable String value){
		// The list is created even for a null value, so a bare flag makes isOptionSet true while
		// getFirstOption returns null.
		if (!options.containsKey(name)) {
			this.options.put(name, new ArrayList<>());
		}
		if (value != null){
			this.options.get(name).add(value);
		}
	}

	@NotNull
	public Set<Alternative> getCommandStructure(@NotNull String command){
		// Reads the map from consoleCommands again instead of using the descriptors captured at
		// construction.
		return consoleCommands.getArgDescriptorMap().get(command).getCommandStructure();

	}
}
