// Stand-in for the outside module com.calnolio.lnswmgr_core.
package com.calnolio.lnswmgr_core.util;

import com.calnolio.program.ProgramPaths;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

public final class LogUtil {

	private LogUtil() {
	}

	/**
	 * Logs INFO and above to the log file in the data folder, and WARN and above also to standard
	 * error.
	 */
	public static void initLogger() {
		ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
		builder.setStatusLevel(Level.ERROR);
		builder.add(builder.newAppender("file", "File")
				.addAttribute("fileName", ProgramPaths.get().logFile().toString())
				.add(builder.newLayout("PatternLayout").addAttribute("pattern", "%d %-5level %logger{1} - %msg%n%throwable")));
		builder.add(builder.newAppender("stderr", "Console")
				.addAttribute("target", ConsoleAppender.Target.SYSTEM_ERR)
				.add(builder.newLayout("PatternLayout").addAttribute("pattern", "%-5level %msg%n%throwable"))
				.add(builder.newFilter("ThresholdFilter", Filter.Result.ACCEPT, Filter.Result.DENY).addAttribute("level", Level.WARN)));
		builder.add(builder.newRootLogger(Level.INFO).add(builder.newAppenderRef("file")).add(builder.newAppenderRef("stderr")));
		Configurator.reconfigure(builder.build());
	}
}
