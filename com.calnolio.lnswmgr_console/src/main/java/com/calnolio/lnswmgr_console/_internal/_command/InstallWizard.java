package com.calnolio.lnswmgr_console._internal._command;

import com.calnolio.lnswmgr_console._internal.Alternative;
import com.calnolio.lnswmgr_console._internal.Arguments;
import com.calnolio.lnswmgr_console._internal.Validator;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Asks at the terminal for the mandatory options that an install command line lacks and adds them
 * to its arguments. Without options, the user first chooses the install mode; otherwise the
 * alternative with the most mandatory options given is completed.
 */
class InstallWizard {
  @NotNull private final Arguments args;

  InstallWizard(@NotNull Arguments args) {
    this.args = args;
  }

  void run() {
    Set<Alternative> alternatives = args.getCommandStructure(ConsoleCommands.INSTALL_COMMAND);
    // The wizard's own alternative has no mandatory options, so it never counts as complete.
    if (alternatives.stream().anyMatch(a -> !a.getMandatory().isEmpty() && countGiven(a) == a.getMandatory().size())) {
      return;
    }

    Alternative alternative =
        alternatives.stream()
            .filter(a -> countGiven(a) > 0)
            .max(Comparator.comparingInt(this::countGiven))
            .orElse(null);
    if (alternative == null || !args.hasAnyOptions()) {
      String mode = selectInstallMode().toString();
      alternative = alternatives.stream().filter(a -> a.getName().equals(mode)).findFirst().orElseThrow();
    }

    for (Map.Entry<String, Validator> entry : alternative.getMandatory().entrySet()) {
      String key = entry.getKey();
      Validator validator = entry.getValue();
      if (args.isOptionSet(key)) {
        continue;
      }
      // A flag takes no value, so it is added as it is.
      if (validator.symbolicValueString().isEmpty()) {
        args.addOption(key);
        continue;
      }
      String value;
      do {
        value =
            ServiceCommands.prompt(
                "%s%n-%s%s: ", validator.getHelpText(), key, validator.symbolicValueString());
      } while (!alternative.isValidOption(key, value));
      args.addOption(key, value);
    }
  }

  /**
   * Of alternatives with equal counts, Stream.max keeps the first, so -host alone completes the
   * desktop application.
   */
  private int countGiven(@NotNull Alternative alternative) {
    return (int) alternative.getMandatory().keySet().stream().filter(args::isOptionSet).count();
  }

  private @NotNull InstallConsoleCommand.InstallMode selectInstallMode() {
    List<InstallConsoleCommand.InstallMode> modes =
        Arrays.stream(InstallConsoleCommand.InstallMode.values())
            .filter(InstallConsoleCommand.InstallMode::isAvailable)
            .collect(Collectors.toList());
    StringBuilder choices = new StringBuilder("Please choose the install mode:%n");
    for (int i = 0; i < modes.size(); ++i) {
      choices.append(String.format(" [%d] %s%%n", i + 1, modes.get(i)));
    }
    while (true) {
      String answer = ServiceCommands.prompt(choices + "Install mode (1-%d): ", modes.size());
      try {
        int index = Integer.parseInt(answer.trim());
        if (index >= 1 && index <= modes.size()) {
          return modes.get(index - 1);
        }
      } catch (NumberFormatException ex) {
        // asked again
      }
    }
  }
}
