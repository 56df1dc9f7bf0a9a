/*
 * Runnable that runs the owner's remote pre-validation while the owner is running and a service
 * has been set.
 */
package com.melnetix.commons.license.daemon;

class LicenseServiceTaskRunner implements Runnable {

	final LicenseServiceTask owner;
	
	LicenseServiceTaskRunner(LicenseServiceTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (this.owner.isRunning()) {
			if (owner.service != null) {
				owner.service.runPreValidate();
			}
		}
	}
}
