/*
 * Runs commands against the stub host served by ConsoleTestBase and checks their output, the files
 * and configuration written into the home folder, and the exception messages. Some tests run the
 * program in a separate process under a pseudo-terminal, to check prompts that stop when input
 * ends; others feed answers through standard input to drive the install wizard. The proxy tests
 * use a port where nothing listens, so that host access through the proxy fails.
 */
package com.calnolio.lnswmgr_console._internal._command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.calnolio.lnswmgr_core.KickStarterException;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class HostCommandsTest extends ConsoleTestBase {

  private static int freePort() throws IOException {
    // Binding port 0 takes a free port; the socket is closed on return, so nothing listens there
    // afterwards.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  private String gotoHost() {
    return host.replaceFirst("^http", "ln");
  }

  /** Starts the program as the README does, at a terminal that script gives it, with no input. */
  private String atTerminal(String... args) throws Exception {
    // script takes one shell command line, so the command and its arguments are joined with
    // spaces; a value containing a space would be split.
    String command = String.join(" ", Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-Dlnswmgr.home=" + home, "-p", System.getProperty("jdk.module.path"),
        "-m", "com.calnolio.lnswmgr_console/com.calnolio.lnswmgr_console.ConsoleMain", String.join(" ", args));
    // script gives the child a pseudo-terminal; -q suppresses its own messages, -e returns the
    // child's exit code, -c names the command, and /dev/null discards the typescript. Standard
    // error is merged, so one stream holds all messages.
    Process process = new ProcessBuilder("script", "-qec", command, "/dev/null").redirectErrorStream(true).start();
    // Closing the input ends the terminal input, so each prompt must stop instead of waiting.
    process.getOutputStream().close();
    if (!process.waitFor(30, TimeUnit.SECONDS)) {
      process.destroyForcibly();
      fail("The prompt still waits after the input ended.");
    }
    // Every use here ends with the command failing for lack of input, so exit code 1 is expected.
    assertEquals(1, process.exitValue());
    return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  @Test
  void listFromHostShowsGenerallyAvailableReleasesAndGotoURIs() throws Exception {
    // Without a life-cycle state, only generally available releases are listed, so the
    // early-access 1905.0.0+3 is missing.
    String out = run("list", "-host=" + host);
    assertTrue(out.contains("swReleaseID=1811.0.1+47 ltsRelease=true releaseDate=2018-11-20"), out);
    assertTrue(out.contains("swReleaseID=1811.0.2+53 "), out);
    assertFalse(out.contains("1905.0.0+3"), out);
    assertTrue(out.contains("programID=WEBCLIENT programName=Demo Web Client type=ONLINE"), out);
    assertTrue(out.contains("estimatedEOLDate=2023-05-31 gotoURI=" + gotoHost() + "/goto/WEBCLIENT\n"), out);
  }

  @Test
  void lifeCycleStatesWidenTheListAndProgramIDNarrowsIt() throws Exception {
    // EARLY_ACCESS adds 1905.0.0+3 to the list, and -programID=DEMO removes the other programs
    // such as WEBCLIENT.
    String out = run("list", "-host=" + host, "-programID=DEMO", "-includeReleaseLCState=EARLY_ACCESS");
    assertTrue(out.contains("swReleaseID=1905.0.0+3 ltsRelease=false"), out);
    assertTrue(out.contains("releaseLCStateAtReleaseDate=EARLY_ACCESS estimatedEOLDate=2020-05-31"), out);
    assertTrue(out.contains("swReleaseID=1811.0.1+47 "), out);
    assertFalse(out.contains("WEBCLIENT"), out);
  }

  @Test
  void installTakesTheNewestLtsReleaseAndGeneratesIdAndName() throws Exception {
    // With no release given, the first install takes the newest LTS release 1811.0.2+53 and gets
    // ID DEMO-1. The second one gets DEMO-2 and the name "Demo Reporting Engine-2". The parameter
    // port:81 is written as parameter.port=81.
    run("install", "-host=" + host, "-programID=DEMO", "-installationParameter=port:81");
    run("install", "-host=" + host, "-programID=DEMO", "-swReleaseID=1811.0.1+47");

    String list = installedList();
    assertTrue(list.contains("DEMO: installationID=DEMO-1 programName=Demo Reporting Engine "
        + "programType=OFFLINE_UPDATABLE_DIRECT swReleaseID=1811.0.2+53\n"), list);
    assertTrue(list.contains("installationID=DEMO-2 "), list);
    assertTrue(list.contains("swReleaseID=1811.0.1+47\n"), list);
    assertEquals(Files.readString(Path.of("../stubs/host/DEMO/1811.0.2+53/files/demo.sh")),
        Files.readString(home.resolve("programs/DEMO-1/demo.sh")));
    assertTrue(Files.isDirectory(home.resolve("data/DEMO-1")));
    String config = Files.readString(home.resolve("config.xml"));
    assertTrue(config.contains("name=\"Demo Reporting Engine-2\""), config);
    assertTrue(Files.readString(home.resolve("programs/DEMO-1/installation.properties")).contains("parameter.port=81"));
  }

  @Test
  void featureReleaseInstallsItsNewestReleaseWithTheGivenIdAndName() throws Exception {
    // Feature release 1905 resolves to its newest release 1905.0.0+3. The ID "early" doesn't use
    // the DEMO-n numbering, so the later install still gets DEMO-1.
    run("install", "-host=" + host, "-programID=DEMO", "-swReleaseID=1905", "-installationID=early", "-name=Early");
    run("install", "-host=" + host, "-programID=DEMO", "-swReleaseID=1811");

    String list = installedList();
    assertTrue(list.contains("installationID=DEMO-1 "), list);
    assertTrue(list.contains("swReleaseID=1811.0.2+53\n"), list);
    assertTrue(list.contains("installationID=early "), list);
    assertTrue(list.contains("swReleaseID=1905.0.0+3\n"), list);
    assertTrue(Files.readString(home.resolve("config.xml")).contains("name=\"Early\""));
  }

  @Test
  void installViaGotoURIRecordsTheOnlineProgramAndCompletesAURIWithoutHost() throws Exception {
    // The first URI names the host; the second has an empty authority, so the host must be taken
    // from the one WEBCLIENT already installed.
    run("install", "-gotoURI=" + gotoHost() + "/goto/WEBCLIENT/db1");
    // without a host, the host of the one installed WEBCLIENT is taken
    run("install", "-gotoURI=ln:///goto/WEBCLIENT");

    String list = installedList();
    assertTrue(list.contains("WEBCLIENT: installationID=WEBCLIENT-1 programName=Demo Web Client programType=ONLINE "
        + "gotoURI=" + gotoHost() + "/goto/WEBCLIENT/db1 swReleaseID=2105.0.0+7\n"), list);
    assertTrue(list.contains("installationID=WEBCLIENT-2 programName=Demo Web Client programType=ONLINE "
        + "gotoURI=" + gotoHost() + "/goto/WEBCLIENT swReleaseID=2105.0.0+7\n"), list);
  }

  @Test
  void atATerminalTheGotoURIPromptsEndWhenTheInputEnds() throws Exception {
    // With no WEBCLIENT installed, the program asks for a host, and the closed input ends that
    // prompt.
    String out = atTerminal("install", "-gotoURI=ln:///goto/WEBCLIENT");
    assertTrue(out.contains("Please add the host server."), out);
    assertTrue(out.contains("The console input ended before a host server was entered."), out);

    // Two installs from the same host make a hostless URI ambiguous, so the next run lists the
    // applications instead.
    run("install", "-gotoURI=" + gotoHost() + "/goto/WEBCLIENT");
    run("install", "-gotoURI=" + gotoHost() + "/goto/WEBCLIENT");
    out = atTerminal("install", "-gotoURI=ln:///goto/WEBCLIENT");
    assertTrue(out.contains(" [2] Demo Web Client"), out);
    assertTrue(out.contains("The console input ended before an application was selected."), out);
  }

  @Test
  void goToURIsThatCantBeCompletedOrParsedFail() {
    // In-process runs have no console, so a hostless URI can't be completed by asking.
    KickStarterException noHost = assertThrows(KickStarterException.class,
        () -> run("install", "-gotoURI=ln:///goto/WEBCLIENT"));
    assertTrue(noHost.getMessage().contains("without a console"), noHost.getMessage());
    // An http scheme and a /start path are both rejected as goto URIs.
    assertThrows(KickStarterException.class, () -> run("install", "-gotoURI=" + host + "/goto/WEBCLIENT"));
    assertThrows(KickStarterException.class, () -> run("install", "-gotoURI=" + gotoHost() + "/start/WEBCLIENT"));
  }

  @Test
  void wrongHostProgramOrReleaseEndInAClearMessage() throws Exception {
    assertEquals("The host " + host + " offers no program with ID NOPE.", assertThrows(KickStarterException.class,
        () -> run("install", "-host=" + host, "-programID=NOPE")).getMessage());
    assertEquals("The host " + host + " offers no release 1811.9.9+1 of program DEMO.",
        assertThrows(KickStarterException.class,
            () -> run("install", "-host=" + host, "-programID=DEMO", "-swReleaseID=1811.9.9+1")).getMessage());
    assertEquals("The host offers no release of feature release 2000 of program DEMO.",
        assertThrows(KickStarterException.class,
            () -> run("install", "-host=" + host, "-programID=DEMO", "-swReleaseID=2000")).getMessage());
    // A freshly freed port has no listener, so the host can't be reached.
    String nowhere = "http://127.0.0.1:" + freePort();
    assertTrue(assertThrows(KickStarterException.class, () -> run("list", "-host=" + nowhere))
        .getMessage().startsWith("Can't reach the host " + nowhere));
    // None of the failed commands left an installation behind.
    assertEquals("\n\nLocally installed programs:\n\n", installedList());
  }

  @Test
  void wizardAsksForTheModeAndEachMissingOption() throws Exception {
    // The answers, in order: mode 1, the host, then program ID DEMO.
    answering("1\n" + host + "\nDEMO\n", "install");
    assertTrue(installedList().contains("installationID=DEMO-1 "));
  }

  @Test
  void wizardCompletesTheAlternativeOfTheGivenOptionsAndAsksAgainForInvalidValues() throws Exception {
    // -host and -service select the alternative to complete. The empty first answer is rejected,
    // so the prompt for that option repeats and DEMO is taken next.
    String out = answering("\nDEMO\n", "install", "-host=" + host, "-service");
    assertTrue(out.contains("Service for program DEMO was configured and started."), out);
    assertTrue(installedList().contains("swReleaseID=1811.0.2+53, installed as service"));
  }

  @Test
  void proxySettingsAreKeptAndUsedByLaterHostAccess() throws Exception {
    // A port where nothing listens makes every host access through this proxy fail.
    String proxy = "http://127.0.0.1:" + freePort();
    run("proxy", "-type=" + proxy, "-skipConfirmation");
    // The proxy is shown as "proxy" followed by its address.
    assertEquals("\nProxy: proxy " + proxy + "\n\n", run("proxy", "-show"));
    assertThrows(KickStarterException.class, () -> run("list", "-host=" + host));

    // With "none", the host is reached directly again.
    run("proxy", "-type=none", "-skipConfirmation");
    assertTrue(run("list", "-host=" + host).contains("programID=DEMO"));
  }

  @Test
  void proxyChangeNeedsConfirmationAndAReadableConfiguration() throws Exception {
    // "no" leaves the default, which is shown as "no proxy".
    assertTrue(answering("no\n", "proxy", "-type=system").contains("The proxy settings were not changed."));
    assertEquals("\nProxy: no proxy\n\n", run("proxy", "-show"));

    // Content that is not XML makes the configuration unreadable, so only -overwriteUnreadable
    // lets the change through.
    Files.writeString(home.resolve("config.xml"), "not xml");
    IOException unreadable = assertThrows(IOException.class, () -> run("proxy", "-type=system", "-skipConfirmation"));
    assertTrue(unreadable.getMessage().contains("-overwriteUnreadable"), unreadable.getMessage());
    run("proxy", "-type=system", "-skipConfirmation", "-overwriteUnreadable");
    assertEquals("\nProxy: the system's proxy\n\n", run("proxy", "-show"));
  }
}
