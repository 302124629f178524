/*
 * Shared helpers for the console commands. One prompt reads a line from the system console or,
 * when there is none, from standard input; a lookup finds installed programs by install directory
 * name; and three loops start, stop or kill the services of a list of programs. Each loop logs
 * before and after every program and turns a KickStarterException or ServiceUpdateException into
 * an IllegalStateException. That exception ends the loop at the first failing program.
 */
package com.calnolio.lnswmgr_console._internal._command;

import com.calnolio.lnswmgr_core.KickStarterAPI;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_update.ServiceUpdateException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ServiceCommands {
  private static final Logger logger = LogManager.getLogger(ServiceCommands.class);

  /** The one reader of standard input that all prompts share, and the stream that it reads. */
  private static Scanner input;
  private static InputStream inputSource;

  private ServiceCommands() {}

  @NotNull
  static String prompt(@NotNull String format, @NotNull Object... args) {
    final String rawInput;
    // Without a console, for example when input is piped, the prompt is printed to standard output
    // and the line is read through the shared Scanner. The Scanner is created on the first such
    // call and again only when System.in has been replaced. Reusing it keeps lines it has already
    // buffered for later prompts.
    if (System.console() == null) {
      if (inputSource != System.in) {
        inputSource = System.in;
        input = new Scanner(System.in, StandardCharsets.UTF_8);
      }
      System.out.printf(format, args);
      // At the end of input, nextLine throws NoSuchElementException instead of returning null.
      rawInput = input.nextLine();
    } else {
      rawInput = System.console().readLine(format, args);
    }

    // Console.readLine returns null at the end of the stream. Mapping that to an empty string
    // gives callers a non-null answer that matches no expected reply.
    return rawInput == null ? "" : rawInput;
  }

  @NotNull
  static List<ProgramAPI> findByInstallationId(@Nullable String installationId)
      throws IOException {
    return KickStarterAPI.loadInstalledPrograms().stream()
        .filter(p -> p.getInstallDir().name().equals(installationId))
        .collect(Collectors.toList());
  }

  static void startServices(
      @NotNull List<ProgramAPI> serviceInstallations, @NotNull ServiceHandler serviceHandler) {
    serviceInstallations.forEach(
        p -> {
          try {
            var installationID = p.getInstallDir().name();
            logger.info("Starting service with installationID " + installationID + "...");
            serviceHandler.startService(p);
            logger.info("Service with installationID " + installationID + " was started.");
          } catch (KickStarterException kse) {
            throw new IllegalStateException(kse);
          } catch (ServiceUpdateException sue) {
            throw new IllegalStateException(KickStarterException.fromServiceUpdateException(sue));
          }
        });
  }

  static void stopServices(
      @NotNull List<ProgramAPI> serviceInstallations, @NotNull ServiceHandler serviceHandler) {
    serviceInstallations.forEach(
        p -> {
          try {
            var installationID = p.getInstallDir().name();
            logger.info("Stopping service with installationID " + installationID + "...");
            serviceHandler.stopService(p);
            logger.info("Service with installationID " + installationID + " was stopped.");
          } catch (KickStarterException kse) {
            throw new IllegalStateException(kse);
          } catch (ServiceUpdateException sue) {
            throw new IllegalStateException(KickStarterException.fromServiceUpdateException(sue));
          }
        });
  }

  static void killServiceProcesses(
      @NotNull List<ProgramAPI> serviceInstallations, @NotNull ServiceHandler serviceHandler) {
    // The assertion is checked only when assertions are enabled, so callers must check
    // killServiceProcessSupported themselves.
    assert serviceHandler.killServiceProcessSupported();
    serviceInstallations.forEach(
        p -> {
          try {
            var installationID = p.getInstallDir().name();
            logger.info("Killing process of service with installationID " + installationID + "...");
            serviceHandler.killServiceProcess(p);
            logger.info(
                "Killing process of service with installationID " + installationID + " executed.");
          } catch (KickStarterException kse) {
            throw new IllegalStateException(kse);
          } catch (ServiceUpdateException sue) {
            throw new IllegalStateException(KickStarterException.fromServiceUpdateException(sue));
          }
        });
  }
}
