// Stand-in for the outside module com.calnolio.lnswmgr_core: a service could not be changed.
package com.calnolio.lnswmgr_update;

public class ServiceUpdateException extends Exception {

	public ServiceUpdateException(String message) {
		super(message);
	}
}
