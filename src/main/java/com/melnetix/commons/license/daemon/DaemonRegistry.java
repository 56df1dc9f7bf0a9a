/*
 * Eagerly built singleton holding one instance of each daemon task, so every caller starts, stops
 * and configures the same objects. startAll starts the fixed-period check and the connection
 * monitor. It also starts either the dynamic loading task or the reload task, depending on the
 * provider's service type. The expiry and service tasks are not started here; other code reaches
 * them through their getters.
 */
package com.melnetix.commons.license.daemon;

import com.melnetix.commons.license.LicenseProvider;
import com.melnetix.commons.license.local.LocalLicenseService;

/**
 * @description 守护程序注册中心
 */
public final class DaemonRegistry {
	
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static DaemonRegistry instance = new DaemonRegistry();
	
	private ExpiryTask expiryTask;
	
	private FixedPeriodTask fixedPeriodTask;
	
	private ConnectionMonitorTask connectionMonitor;
	
	private LicenseExitThread exitHook;
	
	private LicenseServiceTask serviceTask;
	
	private LicenseReloadTask reloadTask;
	
	private DynamicLoadingTask dynamicTask;
	
	public static DaemonRegistry getInstance() {
		return instance;
	}
	
	private DaemonRegistry() {
		this.expiryTask = new ExpiryTask();
		this.fixedPeriodTask = new FixedPeriodTask();
		this.connectionMonitor = new ConnectionMonitorTask();
		this.exitHook = new LicenseExitThread();
		this.serviceTask = new LicenseServiceTask();
		this.reloadTask = new LicenseReloadTask();
		this.dynamicTask = new DynamicLoadingTask();
	}
	
	/**
	 * Stops every task; startAll and the services start them again for the next provider.
	 */
	public void stopAll() {
		expiryTask.stop();
		connectionMonitor.stop();
		serviceTask.stop();
		fixedPeriodTask.stop();
		dynamicTask.stop();
		reloadTask.stop();
	}
	
	public void startAll() {
		this.fixedPeriodTask.start();
		// A local license service gets the dynamic loading task and any other service gets the
		// reload task. Only one of the two is started by this method.
		if (LicenseProvider.getInstance().getLicenseService() instanceof LocalLicenseService) {
			this.dynamicTask.start();
		} else {
			this.reloadTask.start();
		}
		this.connectionMonitor.start();
	}
	
	public DynamicLoadingTask getDynamicTask() {
		return dynamicTask;
	}
	
	public LicenseReloadTask getReloadTask() {
		return reloadTask;
	}
	
	public ExpiryTask getExpiryTask() {
		return this.expiryTask;
	}
	
	public LicenseServiceTask getServiceTask() {
		return this.serviceTask;
	}
}
