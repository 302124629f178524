// Stand-in for the outside module com.calnolio.lnswmgr_core.
package com.calnolio.lnswmgr_core;

public enum InstallationType {
	UIApplication,
	Service
}
