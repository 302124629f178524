// Stand-in for the outside module com.calnolio.lnswmgr_core.
package com.calnolio.lnswmgr_core.service;

public enum ServiceStartType {
	AUTOMATICALLY,
	MANUALLY
}
