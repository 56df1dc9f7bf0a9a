/*
 * Runnable that reloads the license through the provider while the owner is running, ignoring the
 * boolean that load returns.
 */
package com.melnetix.commons.license.daemon;

import com.melnetix.commons.license.LicenseProvider;

class LicenseReloadTaskRunner implements Runnable {

	final LicenseReloadTask owner;

	LicenseReloadTaskRunner(LicenseReloadTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (this.owner.isRunning()) {
			LicenseProvider.getInstance().load();
		}
	}

}
