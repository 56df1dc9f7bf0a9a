/*
 * Five-minute periodic task whose runner performs the daily online validation. The runner reads
 * timeFormat to get the current local hour and minute.
 */
package com.melnetix.commons.license.daemon;

import java.text.SimpleDateFormat;
import java.util.logging.Logger;

/**
 * @description 固定周期联机校验任务
 */
public class FixedPeriodTask extends PeriodicTask {

	final static Logger LOGGER = Logger.getLogger(FixedPeriodTask.class.getName());
	
	SimpleDateFormat timeFormat;

	public FixedPeriodTask() {
		timeFormat = new SimpleDateFormat("HH:mm");
		this.stop();
		//设置每隔5分钟执行一次
		this.setPeriod(5 * 60);
		this.setTask(new FixedPeriodTaskRunner(this));
	}
	
}
