/*
 * Runs the console program from start to exit. If legacy certificate or security-algorithm
 * handling is required, it first starts an admin installation and applies the security settings.
 * It then builds the command registry, parses the command line against it and executes the chosen
 * command. A parsing error logs a warning and any other exception logs a fatal error, and both
 * exit with status 1; otherwise it logs completion and shuts the application down with status 0.
 */
package com.calnolio.lnswmgr_console;

import com.calnolio.lnswmgr_console._internal.ArgumentParsingException;
import com.calnolio.lnswmgr_console._internal.Arguments;
import com.calnolio.lnswmgr_console._internal._command.ConsoleCommand;
import com.calnolio.lnswmgr_console._internal._command.ConsoleCommands;
import com.calnolio.lnswmgr_core.util.LogUtil;
import com.calnolio.lnswmgr_update.CertificateLegacyHandler;
import com.calnolio.lnswmgr_update.SecurityAlgorithmsLegacyHandler;
import com.calnolio.lnswmgr_update.UpdateProgramHelper;

import java.util.Locale;

import ln.application.Application;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConsoleMain {

	static {
		// Runs before the logger field below is created, because static initializers execute in
		// textual order.
		LogUtil.initLogger();
	}
	private static final Logger logger = LogManager.getLogger(ConsoleMain.class);

	public static void main(String[] args) {
		try {
			Locale.setDefault(Locale.ROOT);
			if (CertificateLegacyHandler.isCertificateLegacyRequired(CertificateLegacyHandler.SW_MGR_3_Jdk_Id)
				|| SecurityAlgorithmsLegacyHandler.isSecurityFileLegacyRequired(CertificateLegacyHandler.SW_MGR_3_Jdk_Id)){
				UpdateProgramHelper.startAdminInstallation();
				SecurityAlgorithmsLegacyHandler.applySecuritySettings();
			}
			ConsoleCommands commands = ConsoleCommands.create();
			Arguments argList = new Arguments(commands, args);

			ConsoleCommand command = commands.getConsoleCommand(argList.getCommand());
			command.execute(argList);
		} catch (ArgumentParsingException ex){
			logger.warn(ex.getMessage() + "... Exiting.");
			System.exit(1);
		} catch (Exception ex) {
			logger.fatal("Program aborted, reason: " + ex.getMessage(), ex);
			System.exit(1);
		}
		ConsoleCommands.info(logger, "Finished Execution.");
		Application.shutdown(0);
	}
}
