/*
 * Runnable for ConnectionMonitorTask that reads the shared RequestCounter value and logs a warning
 * through the owner class's logger.
 */
package com.melnetix.commons.license.daemon;

import com.melnetix.commons.license.utils.RequestCounter;

class ConnectionMonitorTaskRunner implements Runnable {

	final ConnectionMonitorTask owner;
	
	ConnectionMonitorTaskRunner(ConnectionMonitorTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		int count = RequestCounter.getCount();
		// Warns from a count of four upward; a count of three or less stays silent.
		if (count > 3) {
			ConnectionMonitorTask.LOGGER.warning(
					"License Server connection is broken, please timely recovery. " + "current missingCount is " + count);
		}
	}

}
