/*
 * Runnable that reloads the license through the provider and, only when that load returns true,
 * hands off to the owner's doDynamicLoading.
 */
package com.melnetix.commons.license.daemon;

import com.melnetix.commons.license.LicenseProvider;

class DynamicLoadingTaskRunner implements Runnable {

	final DynamicLoadingTask owner;
	
	DynamicLoadingTaskRunner(DynamicLoadingTask owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if (this.owner.isRunning()) {
			if (LicenseProvider.getInstance().load()) {
				this.owner.doDynamicLoading();
			}
		}
	}

}
