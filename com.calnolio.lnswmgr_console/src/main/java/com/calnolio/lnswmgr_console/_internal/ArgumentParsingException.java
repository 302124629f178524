/*
 * Signals an invalid command line; ConsoleMain logs its message and exits with status 1.
 */
package com.calnolio.lnswmgr_console._internal;

public class ArgumentParsingException extends IllegalArgumentException {

	public ArgumentParsingException(String message) {
		super(message);
	}
}
