/*
 * Runs the simple commands in-process through ConsoleTestBase and compares their output: help
 * lists every command on standard error, version prints the build version, and list prints an
 * empty list in a fresh home. It also checks that progress texts have an English version.
 */
package com.calnolio.lnswmgr_console._internal._command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.lnswmgr_core.progress.ProgressSteps;
import com.calnolio.lnswmgr_update.progress.ProgressStep;

import java.util.List;
import java.util.regex.Pattern;

import ln.base_data.locale.LanguageTag;

import org.junit.jupiter.api.Test;

class BasicCommandsTest extends ConsoleTestBase {

  @Test
  void helpShowsEveryCommandOnStandardError() throws Exception {
    run("help");
    assertTrue(err.startsWith("Valid sub-commands are:"), err);
    for (String command :
        List.of("help", "list", "install", "uninstall", "installservice", "startservice",
            "stopservice", "restartservice", "update", "version", "proxy")) {
      // (?m) makes ^ match at each line start, so each command must begin a help line and be
      // followed by a space.
      assertTrue(Pattern.compile("(?m)^" + command + " ").matcher(err).find(), command);
    }
  }

  @Test
  void versionIsTheVersionOfTheBuild() throws Exception {
    // The expected version comes from a system property that the build passes to the test JVM.
    assertEquals("\n" + System.getProperty("expectedVersion") + "\n\n", run("version"));
  }

  @Test
  void listWithoutInstallationsShowsAnEmptyList() throws Exception {
    assertEquals("\n\nLocally installed programs:\n\n", run("list"));
  }

  @Test
  void progressTextsAreServedByTheConsoleLocalizationService() {
    assertEquals(
        "Downloading the program files.",
        ProgressSteps.getText(ProgressStep.DOWNLOADING_FILES)
            .getLocalizedTexts().getIfPresent(LanguageTag.en_US).stringValue());
  }
}
