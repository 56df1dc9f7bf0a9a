/*
 * Thread whose run calls the provider's exit method; DaemonRegistry holds one instance of it.
 */
package com.melnetix.commons.license.daemon;

import com.melnetix.commons.license.LicenseProvider;

/**
 * @description 许可证退出线程
 */
@Deprecated
public class LicenseExitThread extends Thread {
	
	@Override
	public void run() {
		LicenseProvider.getInstance().exit();
	}
	
}
