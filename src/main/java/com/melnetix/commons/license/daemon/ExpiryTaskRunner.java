package com.melnetix.commons.license.daemon;

import com.melnetix.commons.license.utils.warning.LicenseWarning;

class ExpiryTaskRunner implements Runnable {
	
	final ExpiryTask owner;
	
	ExpiryTaskRunner(ExpiryTask owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// Shows the warning for owner.resultCode only while the task is running.
		if (this.owner.isRunning()) {
			LicenseWarning.showWarning(owner.resultCode);
		}
	}

}
