/*
 * Tests the console's update and uninstall commands. Six of the seven tests install DEMO one
 * release behind with installOld, run update or uninstall through run or answering, and then check
 * the printed text, the installed list, service states and the files under home. The host is
 * expected to offer 1811.0.1+47, 1811.0.2+53 as the release a plain update picks, and 1905.0.0+3.
 */
package com.calnolio.lnswmgr_console._internal._command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_update.ServiceState;
import com.calnolio.singleinstance.SingleInstanceManager;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class UpdateUninstallTest extends ConsoleTestBase {

  void installOld(String... options) throws Exception {
    // Copies the options into an array one slot longer and puts the old release option in the last
    // slot, so callers' options such as -service are kept.
    String[] withRelease = Arrays.copyOf(options, options.length + 1);
    withRelease[options.length] = "-swReleaseID=1811.0.1+47";
    installDemo(withRelease);
  }

  @Test
  void updateInstallsTheNewestReleaseAfterConfirmation() throws Exception {
    installOld();

    // The "yes" line confirms the update prompt; the next test declines it with "no".
    String out = answering("yes\n", "update", "-installationID=DEMO-1");

    assertTrue(out.contains("Latest available version: 1811.0.2+53"), out);
    assertTrue(out.contains("Program updated to version: 1811.0.2+53"), out);
    // The "\n" right after the release ID checks that no service suffix follows, since a plain
    // install records none.
    assertTrue(installedList().contains("swReleaseID=1811.0.2+53\n"));
    // The relative path resolves against the working directory, so the test must run from a folder
    // that sits beside stubs.
    assertEquals(Files.readString(Path.of("../stubs/host/DEMO/1811.0.2+53/files/README.txt")),
        Files.readString(home.resolve("programs/DEMO-1/README.txt")));
  }

  @Test
  void declinedUpdateChangesNothingAndTheNewestIsNotInstalledAgain() throws Exception {
    installOld();
    assertFalse(answering("no\n", "update", "-installationID=DEMO-1").contains("Program updated"));
    assertTrue(installedList().contains("swReleaseID=1811.0.1+47\n"));

    // This first confirmed update reaches the newest release, so the repeated update that follows
    // has nothing to do.
    run("update", "-installationID=DEMO-1", "-skipConfirmation");
    assertEquals("\nThe newest version is already installed.\n",
        run("update", "-installationID=DEMO-1", "-skipConfirmation"));
    assertEquals("Can't find program with installation ID: NOPE",
        assertThrows(KickStarterException.class, () -> run("update", "-installationID=NOPE")).getMessage());
  }

  @Test
  void updateGoesToTheReleaseThatSwReleaseIDNames() throws Exception {
    installOld();
    installOld();

    run("update", "-installationID=DEMO-1", "-swReleaseID=1905.0.0+3", "-skipConfirmation");
    // "1905" is not a full release ID, so it names a feature release, and the update takes that
    // feature release's newest release, 1905.0.0+3.
    assertTrue(run("update", "-installationID=DEMO-2", "-swReleaseID=1905", "-skipConfirmation")
        .contains("Program updated to version: 1905.0.0+3"));

    String list = installedList();
    // The "+" is escaped because split takes a regular expression. The limit -1 keeps the count
    // right when the match ends the text.
    assertEquals(2, list.split("swReleaseID=1905.0.0\\+3\n", -1).length - 1, list);
    assertTrue(assertThrows(KickStarterException.class,
            () -> run("update", "-installationID=DEMO-1", "-swReleaseID=1811.0.9+1", "-skipConfirmation"))
        .getMessage().endsWith(" offers no release 1811.0.9+1 of program DEMO."));
  }

  @Test
  void aRunningServiceIsPausedAroundTheUpdateAndAStoppedOneStaysStopped() throws Exception {
    installOld("-service");
    // DEMO-1 is started on install and DEMO-2 stays stopped, so the update meets one service of
    // each state.
    installOld("-service", "-startType=demand");

    run("update", "-installationID=DEMO-1", "-skipConfirmation");
    run("update", "-installationID=DEMO-2", "-skipConfirmation");

    // Without the rights to stop it, the service's process is killed after the update instead.
    assertEquals(ServiceHandler.canElevateRights() ? ServiceState.RUNNING : ServiceState.STOPPED, state("DEMO-1"));
    assertEquals(ServiceState.STOPPED, state("DEMO-2"));
    String list = installedList();
    // Both installations stay services after the update.
    assertEquals(2, list.split("swReleaseID=1811.0.2\\+53, installed as service", -1).length - 1, list);
  }

  @Test
  void anOnlineServiceCantBeUpdatedManually() throws Exception {
    // Turns the host's http address into a goto URI by swapping the scheme prefix. An https host
    // would become lns, because the "s" is kept.
    run("install", "-gotoURI=" + host.replaceFirst("^http", "ln") + "/goto/WEBCLIENT");
    run("installservice", "-installationID=WEBCLIENT-1", "-startType=demand");
    assertEquals("Program can't be updated manually via the Software Manager.\n",
        run("update", "-installationID=WEBCLIENT-1", "-skipConfirmation"));
  }

  @Test
  void uninstallRemovesTheInstallationAndKeepsTheDataFolderUnlessAsked() throws Exception {
    installOld();
    installOld("-service");

    assertEquals("Program with installation ID DEMO-1 was uninstalled.\n",
        run("uninstall", "-installationID=DEMO-1", "-force"));
    // Only this uninstall also asks for the data folder to be deleted.
    run("uninstall", "-installationID=DEMO-2", "-force", "-deleteDataDir");

    // With both installations gone, only the list's heading is printed.
    assertEquals("\n\nLocally installed programs:\n\n", installedList());
    assertFalse(Files.exists(home.resolve("programs/DEMO-1")));
    // Without -deleteDataDir, the data folder survives the uninstall.
    assertTrue(Files.isDirectory(home.resolve("data/DEMO-1")));
    assertFalse(Files.exists(home.resolve("data/DEMO-2")));
    assertFalse(Files.readString(home.resolve("config.xml")).contains("DEMO-"));
  }

  @Test
  void uninstallIsRefusedWhileTheProgramRuns() throws Exception {
    installOld();
    // Holding a lock on this file in the installation folder makes the program count as running.
    // The lock is released when the try block ends.
    Path lockFile = home.resolve("programs/DEMO-1").resolve(SingleInstanceManager.LOCK_FILE_NAME);
    try (FileChannel channel = FileChannel.open(lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        FileLock lock = channel.lock()) {
      assertThrows(KickStarterException.class, () -> run("uninstall", "-installationID=DEMO-1", "-force"));
      assertTrue(installedList().contains("swReleaseID=1811.0.1+47, is running as application process"));
    }
    // The refused uninstall left the installed files in place.
    assertTrue(Files.exists(home.resolve("programs/DEMO-1/demo.sh")));
  }
}
