/*
 * Checks command-line parsing alone: each case builds Arguments from a fresh ConsoleCommands and
 * expects either a parsed command or an ArgumentParsingException. No command is executed, so no
 * host, configuration or terminal is needed.
 */
package com.calnolio.lnswmgr_console._internal;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.lnswmgr_console._internal._command.ConsoleCommands;

import org.junit.jupiter.api.Test;

class ArgumentsTest {

  /**
   * JUnit creates a new instance for each test, so each test gets its own ConsoleCommands.
   */
  private final ConsoleCommands commands = ConsoleCommands.create();

  private Arguments parse(String... args) {
    return new Arguments(commands, args);
  }

  private void assertRejected(String... args) {
    // The joined arguments serve as the failure message, to show which command line was wrongly
    // accepted.
    assertThrows(ArgumentParsingException.class, () -> parse(args), String.join(" ", args));
  }

  @Test
  void commandLineNeedsOneKnownCommand() {
    // An unknown word, an empty line, options without a command, and a lone dash all fail.
    assertRejected("bogus");
    assertRejected();
    assertRejected("-installationID=A");
    assertRejected("-");
  }

  @Test
  void helpOptionTurnsAnyCommandIntoHelp() {
    // -h or -help anywhere on the line replaces the command, even when unknown options are also
    // given.
    assertEquals("help", parse("update", "-h").getCommand());
    assertEquals("help", parse("-help", "list", "-unknown=1").getCommand());
  }

  @Test
  void optionsMustMatchOneAlternative() {
    // Options from different alternatives can't be mixed, and an option that belongs to no
    // alternative of "list" on its own is rejected.
    assertRejected("list", "-host=http://h", "-name=x");
    assertRejected("list", "-includeReleaseLCState=EARLY_ACCESS");
    assertRejected("proxy", "-show", "-type=none");
    assertEquals("list", parse("list", "-programID=DEMO").getCommand());
  }

  @Test
  void mandatoryOptionsAreNeededUnlessTheCommandHasAWizard() {
    // Only install, which has a wizard, may lack mandatory options.
    assertRejected("startservice");
    assertRejected("uninstall", "-force");
    assertDoesNotThrow(() -> parse("install"));
    assertDoesNotThrow(() -> parse("install", "-host=http://h"));
    // the options that are given are still checked
    assertRejected("install", "-swReleaseID=18x");
  }

  @Test
  void validatorsRejectInvalidValues() {
    assertRejected("installservice", "-installationID=A", "-startType=auto");
    assertRejected("startservice", "-installationID= ");
    assertRejected("startservice", "-installationID=A", "-installationID=B");
    assertRejected("uninstall", "-installationID=A", "-force=yes");
    // An installation parameter needs a name before the colon: ":81" fails, while "port:", with an
    // empty value, passes below.
    assertRejected("install", "-host=http://h", "-programID=P", "-installationParameter=:81");
    assertRejected("list", "-host=http://h", "-includeReleaseLCState=available");
    assertRejected("proxy", "-type=proxy.example.com");
    assertDoesNotThrow(() -> parse("install", "-host=http://h", "-programID=P", "-swReleaseID=1811",
        "-installationParameter=port:", "-installationParameter=user:admin"));
    assertDoesNotThrow(() -> parse("update", "-installationID=A", "-swReleaseID=1811+53"));
  }
}
