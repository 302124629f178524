/*
 * A console command with a single alternative that declares no options; running it only asks the
 * parsed arguments to print the help of every command.
 */
package com.calnolio.lnswmgr_console._internal._command;

import com.calnolio.lnswmgr_console._internal.Alternative;
import com.calnolio.lnswmgr_console._internal.ArgDescriptor;
import com.calnolio.lnswmgr_console._internal.Arguments;

import java.util.List;

class HelpConsoleCommand implements ConsoleCommand {

  @Override
  public ArgDescriptor createArgDescriptor() {
    return new ArgDescriptor(
        List.of(new Alternative.Builder().build()), "Show the help information.");
  }

  @Override
  public void execute(final Arguments args) {
    args.printHelpForAllCommands();
  }
}
