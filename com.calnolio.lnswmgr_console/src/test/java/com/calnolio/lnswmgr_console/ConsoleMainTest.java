/*
 * Runs the console program as a separate JVM in module mode, with lnswmgr.home pointing at a new
 * temporary folder, and collects its exit code and standard error. The tests check that startup
 * clears the legacy certificate marker and logs into the home folder, and that a run without a
 * command prints help to standard error and exits with 1.
 */
package com.calnolio.lnswmgr_console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.lnswmgr_update.CertificateLegacyHandler;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the program in a process of its own, as the README does. */
class ConsoleMainTest {

  @TempDir Path home;
  private String err;

  @BeforeEach
  void useHome() {
    // Set in this JVM as well as in the child, since the test calls CertificateLegacyHandler here
    // before and after the child runs.
    System.setProperty("lnswmgr.home", home.toString());
  }

  private int start(String... args) throws Exception {
    // The java binary and the module path are taken from this JVM, so the child runs the same
    // modules.
    List<String> command = new ArrayList<>(List.of(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-Dlnswmgr.home=" + home, "-p", System.getProperty("jdk.module.path"),
        "-m", "com.calnolio.lnswmgr_console/com.calnolio.lnswmgr_console.ConsoleMain"));
    command.addAll(List.of(args));
    Process process = new ProcessBuilder(command).redirectInput(ProcessBuilder.Redirect.PIPE).start();
    // Closing the child's input means any prompt sees the end of input at once.
    process.getOutputStream().close();
    // Standard output is read to the end and discarded; only standard error is kept for the
    // assertions.
    process.getInputStream().readAllBytes();
    err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
    return process.waitFor();
  }

  @Test
  void startUpAppliesTheLegacySecuritySettingsAndLogsIntoTheDataFolder() throws Exception {
    // Creating the folder named by SW_MGR_3_Jdk_Id makes the legacy settings required; after one
    // "version" run they are no longer required.
    Files.createDirectories(home.resolve(CertificateLegacyHandler.SW_MGR_3_Jdk_Id));
    assertTrue(CertificateLegacyHandler.isCertificateLegacyRequired(CertificateLegacyHandler.SW_MGR_3_Jdk_Id));

    assertEquals(0, start("version"));

    assertFalse(CertificateLegacyHandler.isCertificateLegacyRequired(CertificateLegacyHandler.SW_MGR_3_Jdk_Id));
    assertTrue(Files.readString(home.resolve("lnswmgr.log")).contains("Finished Execution."));
    assertEquals("", err);
  }

  @Test
  void withoutCommandHelpGoesToStandardErrorAndTheExitCodeIs1() throws Exception {
    // With no arguments, parsing fails, and the help text with the reason goes to standard error.
    assertEquals(1, start());
    assertTrue(err.startsWith("Valid sub-commands are:"), err);
    assertTrue(err.contains("No subcommand specified."), err);
  }
}
