// Stand-in for the outside module ln.application.
package ln.application;

import org.apache.logging.log4j.LogManager;

public final class Application {

	private Application() {
	}

	/**
	 * Ends logging, so every log file is complete, and exits the process with the given code.
	 */
	public static void shutdown(int exitCode) {
		LogManager.shutdown();
		System.exit(exitCode);
	}
}
