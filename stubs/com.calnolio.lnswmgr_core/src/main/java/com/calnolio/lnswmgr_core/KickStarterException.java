// Stand-in for the outside module com.calnolio.lnswmgr_core: an installation, update or host access failed.
package com.calnolio.lnswmgr_core;

import com.calnolio.lnswmgr_update.ServiceUpdateException;

import ln.base_data.text.Text;

public class KickStarterException extends Exception {

	public KickStarterException(Text message) {
		super(message.stringValue());
	}

	public KickStarterException(String message, Throwable cause) {
		super(message, cause);
	}

	public static KickStarterException fromServiceUpdateException(ServiceUpdateException e) {
		return new KickStarterException(e.getMessage(), e);
	}
}
