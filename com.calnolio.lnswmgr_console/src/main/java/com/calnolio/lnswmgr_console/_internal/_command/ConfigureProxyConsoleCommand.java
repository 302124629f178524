/*
 * Implements the proxy console command, which takes either -show alone or -type with the optional
 * -skipConfirmation and -overwriteUnreadable flags. execute either prints the configured proxy, or
 * turns the -type value into ProxySettings, loads the configuration, asks for confirmation and
 * stores the new settings. toProxySettings does the conversion in both TYPE_VALIDATOR and execute,
 * so parsing rejects exactly the values that execute could not convert.
 */
package com.calnolio.lnswmgr_console._internal._command;

import com.calnolio.base.misc.ProxySettings;
import com.calnolio.lnswmgr_console._internal.Alternative;
import com.calnolio.lnswmgr_console._internal.ArgDescriptor;
import com.calnolio.lnswmgr_console._internal.Arguments;
import com.calnolio.lnswmgr_console._internal.Validator;
import com.calnolio.lnswmgr_core.config.Configuration;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Shows or sets the proxy through which hosts are reached. Setting it asks for confirmation unless
 * skipConfirmation is set.
 */
class ConfigureProxyConsoleCommand implements ConsoleCommand {
  private static final Logger logger = LogManager.getLogger(ConfigureProxyConsoleCommand.class);

  /**
   * Flag that lets a configuration that fails to load be replaced by an empty one, instead of
   * ending the command with an error.
   */
  private static final String OVERWRITE_UNREADABLE_OPTION = "overwriteUnreadable";
  /**
   * The two words for -type that are not addresses; any other value must be a URI with host and
   * port.
   */
  private static final String NO_PROXY_TYPE = "none";
  private static final String SYSTEM_PROXY_TYPE = "system";

  /**
   * Accepts "none", "system" or a proxy address with host and port, such as
   * http://proxy.example.com:3128.
   */
  private static final Validator TYPE_VALIDATOR =
      new Validator(
          args -> {
            // Blank or repeated values fail before parsing. A value that URI.create can't parse,
            // or one without host or port, makes toProxySettings throw IllegalArgumentException,
            // which becomes false here. For example, "proxy.example.com" parses as a relative URI
            // with no host, so it is rejected.
            if (!ConsoleCommands.SINGLE_NON_BLANK_ARG.test(args)) return false;
            try {
              toProxySettings(args.get(0));
              return true;
            } catch (IllegalArgumentException ex) {
              return false;
            }
          },
          "PROXY",
          "The proxy for the access to hosts: "
              + NO_PROXY_TYPE
              + " (no proxy), "
              + SYSTEM_PROXY_TYPE
              + " (the system's proxy), or the address of a proxy. "
              + "Example: http://proxy.example.com:3128 .");

  @Override
  public ArgDescriptor createArgDescriptor() {
    // The two alternatives exclude each other, so "-show -type=none" matches neither and is
    // rejected.
    return new ArgDescriptor(
        List.of(
            new Alternative.Builder()
                .mandatory(Map.entry(ConsoleCommands.SHOW_OPTION, ConsoleCommands.SHOW_PROXY_VALIDATOR))
                .build(),
            new Alternative.Builder()
                .mandatory(Map.entry(ConsoleCommands.TYPE_OPTION, TYPE_VALIDATOR))
                .optional(
                    Map.entry(
                        ConsoleCommands.SKIP_CONFIRMATION_OPTION,
                        ConsoleCommands.SKIP_CONFIRMATION_VALIDATOR),
                    Map.entry(
                        OVERWRITE_UNREADABLE_OPTION, ConsoleCommands.OVERWRITE_UNREADABLE_VALIDATOR))
                .build()),
        "Show or set the proxy used to reach hosts.");
  }

  @Override
  public void execute(final Arguments args) throws IOException {
    // The show path loads the configuration with no overwrite handling, so an unreadable
    // configuration makes it fail with the IOException.
    if (args.isOptionSet(ConsoleCommands.SHOW_OPTION)) {
      System.out.println();
      System.out.println("Proxy: " + Configuration.get().getProxySettings());
      System.out.println();
      return;
    }

    ProxySettings proxySettings = toProxySettings(args.getFirstOption(ConsoleCommands.TYPE_OPTION));
    Configuration cfg;
    // When the configuration is unreadable, for example a config.xml that holds no XML, the error
    // is rethrown without the flag, with a hint that names the flag. With the flag, the error is
    // logged and an empty configuration is used, and the new proxy is set in it.
    try {
      cfg = Configuration.get();
    } catch (IOException ex) {
      if (!args.isOptionSet(OVERWRITE_UNREADABLE_OPTION)) {
        throw new IOException(
            ex.getMessage() + " Set -" + OVERWRITE_UNREADABLE_OPTION + " to overwrite it.", ex);
      }
      logger.warn(ex.getMessage() + " It is overwritten.");
      cfg = Configuration.empty();
    }

    // The prompt's default is no, so an empty answer or end of input leaves the settings
    // unchanged.
    if (!args.isOptionSet(ConsoleCommands.SKIP_CONFIRMATION_OPTION)) {
      String answer =
          ServiceCommands.prompt(
              "Do you want to use %s to reach hosts? (default: no) [yes/no]", proxySettings);
      // As for updates, only an exact "yes" accepts.
      if (!"yes".equals(answer)) {
        System.out.println("\nThe proxy settings were not changed.");
        return;
      }
    }
    // Reached only after a "yes" or with -skipConfirmation.
    cfg.setProxySettings(proxySettings);
    ConsoleCommands.info(logger, "Hosts are now reached through " + proxySettings + ".");
  }

  /**
   * @throws IllegalArgumentException when the type is neither a known word nor an address with
   *     host and port
   */
  private static @NotNull ProxySettings toProxySettings(@NotNull String type) {
    if (NO_PROXY_TYPE.equals(type)) {
      return ProxySettings.NO_PROXY;
    }
    if (SYSTEM_PROXY_TYPE.equals(type)) {
      return ProxySettings.SYSTEM_PROXY;
    }
    URI address = URI.create(type);
    if (address.getHost() == null || address.getPort() < 0) {
      throw new IllegalArgumentException("A proxy address needs host and port: " + type);
    }
    return ProxySettings.manual(address);
  }
}
