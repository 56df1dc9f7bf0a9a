package com.melnetix.commons.license.daemon;

/**
 * Hands a validation result code to the daemons, which schedule or stop the expiry warnings.
 */
public class ResultDispatcher {

	public static void dispatch(int resultCode) {
		LicenseResultHandler.handleResultCode(resultCode);
	}
}
