/*
 * Base class for the license daemons. Each subclass sets a Runnable, and start schedules it at a
 * fixed rate on one two-thread scheduler that all tasks share, with the delay and period in
 * seconds. The running flag gates scheduling, and each runner checks isRunning before doing any
 * work. The defaults are a 60-second delay and a 600-second period. setPeriod takes effect at once
 * on a running task, while setInitialDelay only works before start.
 */
package com.melnetix.commons.license.daemon;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * @description 周期性任务
 */
public abstract class PeriodicTask {

	private final static Logger LOGGER = Logger.getLogger(PeriodicTask.class.getName());
	
	private static ScheduledExecutorService executor = null;
	
	private ScheduledFuture future;
	
	private volatile boolean running = false;
	
	private Integer period = 600;
	
	private Integer initialDelay = 60;
	
	private Runnable task;
	
	/**
	 * Creates the shared scheduler on first use and replaces it if it has been shut down or
	 * terminated.
	 */
	private static void ensureExecutor() {
		if (executor == null) {
			executor = Executors.newScheduledThreadPool(2, new ExecutorThreadFactory());
		}
		if (executor.isShutdown() || executor.isTerminated()) {
			executor = Executors.newScheduledThreadPool(2, new LicenseThreadFactory());
		}
	}
	
	/**
	 * Acts only while running, so calling it on a new task does nothing; cancel(true) also
	 * interrupts a run in progress.
	 */
	public void stop() {
		if (this.running) {
			this.running = false;
			if (this.future != null) {
				this.future.cancel(true);
			}
		}
	}
	
	public void start() {
		ensureExecutor();

		if (!isRunning()) {
			if (future !=  null && !future.isCancelled()) {
				future.cancel(true);
				future = null;
			}
			this.running = true;
			if(getTask() != null && (this.future == null || this.future.isCancelled())) {
				this.future = executor.scheduleAtFixedRate(getTask(), initialDelay, getPeriod(), TimeUnit.SECONDS);
			}
		}
	}
	
	public boolean isRunning() {
		return this.running;
	}

	public void setInitialDelay(Integer initialDelay) {
		if (!this.running) {
			this.initialDelay = initialDelay;
		} else {
			LOGGER.warning("Daemon work is started ,now change this params will not work!");
		}
	}

	public Integer getPeriod() {
		return this.period;
	}

	public void setPeriod(Integer period) {
		// A zero or unchanged period is ignored. Otherwise a running task's future is cancelled
		// without interrupting it and is rescheduled, which waits initialDelay again before the
		// next run.
		if(period == 0 || this.period.equals(period)) {
			return;
		}
		this.period = period;
		if(isRunning()) {
			if (future !=  null && !future.isCancelled()) {
				future.cancel(false);
				this.future = executor.scheduleAtFixedRate(getTask(), initialDelay, getPeriod(), TimeUnit.SECONDS);
			}
		}
	}

	public Runnable getTask() {
		return task;
	}

	public void setTask(Runnable task) {
		this.task = task;
	}
}
