// Stand-in for the outside module com.calnolio.lnswmgr_core: the state of a service.
package com.calnolio.lnswmgr_update;

public enum ServiceState {
	STARTING,
	RUNNING,
	STOPPED
}
