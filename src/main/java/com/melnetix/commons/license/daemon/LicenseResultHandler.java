/*
 * Maps a validation result code to the expiry task's schedule. Codes for an expired or closing
 * license repeat the warning every 15 minutes, a near-expiry code repeats it daily, and any other
 * code stops the task.
 */
package com.melnetix.commons.license.daemon;

import com.melnetix.commons.license.bean.response.ResultCodeEnum;

/**
 * @description 许可证校验结果处理
 */
public class LicenseResultHandler {

	private static int defaultInterval = 15 * 60;
	
	public static void handleResultCode(int resultCode) {
		if(resultCode == ResultCodeEnum.LICENSE_EXPIRED.getCode()
				|| resultCode == ResultCodeEnum.INSTANCE_CLOSE_LIMIT.getCode()
				|| resultCode == ResultCodeEnum.EXPIRED_LESSBUFDAY.getCode()) {

			DaemonRegistry.getInstance().getExpiryTask().setResultCode(resultCode);
			defaultInterval = 15 * 60;
			rescheduleWithInterval();
		} else if (resultCode == ResultCodeEnum.NEAR_EXPIRED.getCode()) {
			defaultInterval = 24 * 60 * 60;
			DaemonRegistry.getInstance().getExpiryTask().setResultCode(resultCode);
			rescheduleWithInterval();
		} else {
			stopExpiryTask();
		}
	}

	/**
	 * setPeriod reschedules a running task when the period changes, and start schedules a stopped
	 * one. For example, NEAR_EXPIRED on a stopped task sets 86400 seconds and starts it, so the
	 * first warning comes after the 60-second initial delay.
	 */
	private static void rescheduleWithInterval(){
		DaemonRegistry.getInstance().getExpiryTask().setPeriod(defaultInterval);
		DaemonRegistry.getInstance().getExpiryTask().start();
	}

	private static void stopExpiryTask() {
		DaemonRegistry.getInstance().getExpiryTask().stop();
	}

}
