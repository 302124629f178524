// Stand-in for the outside module com.calnolio.lnswmgr_core.
package com.calnolio.lnswmgr_core.progress;

import com.calnolio.lnswmgr_update.progress.ProgressStep;

import ln.base_data.text.Text;

public final class ProgressSteps {

	private ProgressSteps() {
	}

	/**
	 * @return the step's localized text, served by the registered localization services
	 */
	public static Text getText(ProgressStep step) {
		return Text.localized("progress." + step.name());
	}
}
