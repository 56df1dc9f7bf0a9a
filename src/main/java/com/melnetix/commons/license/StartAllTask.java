package com.melnetix.commons.license;

/**
 * Starts all license services.
 */
final class StartAllTask implements Runnable {
    @Override
    public void run() {
        // Runs on the daemon thread and performs the same startup as the synchronous path.
        LicenseProviderFacade.startAll();
    }
}
