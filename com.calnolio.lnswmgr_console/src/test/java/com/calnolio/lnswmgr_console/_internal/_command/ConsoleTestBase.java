/*
 * Base for the in-process command tests. Once per class, it starts a Python HTTP server on a port
 * the system chooses and serves ../stubs/host from it; before each test, it points lnswmgr.home at
 * a new folder and sets up logging again. run swaps standard output and error for buffers around
 * one parse-and-execute, and answering also feeds standard input. installDemo, state and
 * installedList are built on run.
 */
package com.calnolio.lnswmgr_console._internal._command;

import com.calnolio.lnswmgr_console._internal.Arguments;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_core.util.LogUtil;
import com.calnolio.lnswmgr_update.ServiceState;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs commands as ConsoleMain joins them, with lnswmgr.home in a new folder for each test, and
 * serves stubs/host on a free loopback port as the README does.
 */
abstract class ConsoleTestBase {

  @TempDir Path home;
  /**
   * Shared by all tests of a class, since the server runs once per class.
   */
  static String host;
  private static Process hostServer;
  /** Standard error of the last run. */
  String err;

  @BeforeAll
  static void startHost() throws IOException {
    // Port 0 lets the system choose a free port. -u turns off buffering, so the startup line can
    // be read at once. The relative stubs path assumes that the tests run in the module folder.
    hostServer =
        new ProcessBuilder("python3", "-u", "-m", "http.server", "0", "--bind", "127.0.0.1",
                "--directory", Path.of("..", "stubs", "host").toString())
            .redirectErrorStream(true)
            .start();
    String line = new BufferedReader(new InputStreamReader(hostServer.getInputStream())).readLine();
    Matcher port = Pattern.compile("port (\\d+)").matcher(line);
    if (!port.find()) {
      throw new IOException("The host server did not start: " + line);
    }
    host = "http://127.0.0.1:" + port.group(1);
  }

  @AfterAll
  static void stopHost() {
    hostServer.destroy();
  }

  @BeforeEach
  void useHome() {
    // The property is set first, so initLogger then writes lnswmgr.log into this test's home.
    System.setProperty("lnswmgr.home", home.toString());
    LogUtil.initLogger();
  }

  /** @return what the command printed on standard output */
  String run(String... args) throws Exception {
    // The original streams are restored in finally, so a command that throws doesn't leave the
    // test JVM writing into the buffers. err is set even then, but output is returned only on
    // success.
    PrintStream out = System.out;
    PrintStream error = System.err;
    ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
    ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(outBytes, true, StandardCharsets.UTF_8));
    System.setErr(new PrintStream(errBytes, true, StandardCharsets.UTF_8));
    try {
      ConsoleCommands commands = ConsoleCommands.create();
      Arguments arguments = new Arguments(commands, args);
      commands.getConsoleCommand(arguments.getCommand()).execute(arguments);
    } finally {
      System.setOut(out);
      System.setErr(error);
      err = errBytes.toString(StandardCharsets.UTF_8);
    }
    return outBytes.toString(StandardCharsets.UTF_8);
  }

  /** Pipes the answers, one line for each prompt, to standard input. */
  String answering(String lines, String... args) throws Exception {
    InputStream in = System.in;
    // Each line is one answer to one prompt; when the lines run out, the prompts see the end of
    // input.
    System.setIn(new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8)));
    try {
      return run(args);
    } finally {
      System.setIn(in);
    }
  }

  String log() throws IOException {
    return Files.readString(home.resolve("lnswmgr.log"));
  }

  /** Installs DEMO from the test host with the given further options. */
  void installDemo(String... options) throws Exception {
    // The three fixed arguments come first, and the given options are copied after them from index
    // 3.
    String[] args = new String[options.length + 3];
    args[0] = "install";
    args[1] = "-host=" + host;
    args[2] = "-programID=DEMO";
    System.arraycopy(options, 0, args, 3, options.length);
    run(args);
  }

  /** The state that the service stand-in recorded. */
  ServiceState state(String installationID) throws Exception {
    // The program is looked up by installation ID, as the commands do, and its current service
    // state is read.
    return ServiceHandler.create(true)
        .getServiceStatus(ConsoleCommands.findInstalledProgram(installationID))
        .getServiceState();
  }

  String installedList() throws Exception {
    return run("list");
  }
}
