/*
 * Tests the console's service commands against the demo program. Each test installs DEMO through
 * helpers inherited from ConsoleTestBase, runs commands with run or answering, and then checks the
 * recorded ServiceState, the installed-program list or the log. Installations get the IDs DEMO-1,
 * DEMO-2 and so on in the order they are made, and the assertions depend on that.
 */
package com.calnolio.lnswmgr_console._internal._command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_update.ServiceState;

import org.junit.jupiter.api.Test;

class ServiceJobsTest extends ConsoleTestBase {

  @Test
  void installAsServiceStartsItUnlessStartedOnDemand() throws Exception {
    installDemo("-service");
    // The second install becomes DEMO-2. Because it is started on demand, it is expected to stay
    // STOPPED, while the first one is started.
    installDemo("-service", "-startType=demand");

    assertEquals(ServiceState.RUNNING, state("DEMO-1"));
    assertEquals(ServiceState.STOPPED, state("DEMO-2"));
    String list = installedList();
    // The trailing space stops this check from also matching a longer ID such as DEMO-10.
    assertTrue(list.contains("installationID=DEMO-1 "), list);
    // Counts occurrences by splitting. The limit -1 keeps a trailing empty piece, so the count is
    // still right when the phrase ends the text: "a, installed as service b, installed as service"
    // gives 3 pieces, so 2.
    assertEquals(2, list.split(", installed as service", -1).length - 1, list);
  }

  @Test
  void installserviceTurnsAnApplicationIntoAService() throws Exception {
    installDemo();
    assertFalse(installedList().contains("installed as service"));

    String out = run("installservice", "-installationID=DEMO-1", "-startType=demand");

    assertEquals("Service for program DEMO was configured.\n", out);
    assertTrue(installedList().contains("swReleaseID=1811.0.2+53, installed as service"));
    assertEquals(ServiceState.STOPPED, state("DEMO-1"));
    // An unknown installation ID makes installservice throw. The start, stop and restart commands
    // only log a warning for an unknown ID.
    assertThrows(KickStarterException.class, () -> run("installservice", "-installationID=NOPE"));
  }

  @Test
  void startStopAndRestartChangeTheRecordedState() throws Exception {
    installDemo("-service", "-startType=demand");
    run("startservice", "-installationID=DEMO-1");
    assertEquals(ServiceState.RUNNING, state("DEMO-1"));
    run("stopservice", "-installationID=DEMO-1");
    assertEquals(ServiceState.STOPPED, state("DEMO-1"));
    run("restartservice", "-installationID=DEMO-1");
    assertEquals(ServiceState.RUNNING, state("DEMO-1"));
  }

  @Test
  void serviceCommandsWarnWhenNoServiceHasTheID() throws Exception {
    installDemo();
    // DEMO-1 exists but is not a service, so it gets the same warning as the unknown ID NOPE.
    run("startservice", "-installationID=DEMO-1");
    run("stopservice", "-installationID=NOPE");
    run("restartservice", "-installationID=NOPE");

    String log = log();
    assertTrue(log.contains("WARN  AbstractServiceCommand - No service with installation ID DEMO-1 found."), log);
    assertTrue(log.contains("WARN  AbstractServiceCommand - No service with installation ID NOPE found."), log);
    assertTrue(log.contains("WARN  RestartServiceConsoleCommand - No service was restarted."), log);
    // None of these commands turned the plain application into a service.
    assertFalse(installedList().contains("installed as service"));
  }

  @Test
  void wizardOffersTheServiceMode() throws Exception {
    // The scripted answers, one per line, are 2, the host's address and DEMO. The RUNNING state
    // asserted below shows that the wizard installed a started service.
    answering("2\n" + host + "\nDEMO\n", "install");
    assertEquals(ServiceState.RUNNING, state("DEMO-1"));
  }
}
