package com.melnetix.commons.license;

import com.melnetix.commons.license.validate2.LicenseResultHandler;
import com.melnetix.commons.license.utils.LicenseConfigKeys;

/**
 * Facade over LicenseProviderFacade for the API layer.
 */
public class LicenseSDKProvider {
    /**
     * validateThread would be the daemon thread.
     */
    private static Thread validateThread = new Thread(new StartAllTask(), "license validate daemon thread - 1");

    /**
     * dynamic load listener.
     *
     * @param listener the listener
     */
    public static void registerDynamicLoadingListener(DynamicLoadingListener listener) {
        LicenseProviderFacade.registerDynamicLoadingListener(listener);
    }

    /**
     * <p/>
     * This is an external interface provided to the plugin system for startup.
     * Starts validation in a daemon thread when the sync property is set to a value other than "true",
     * otherwise in the calling thread.
     */
    public static void validate() {
        String isSync = System.getProperty(LicenseConfigKeys.isSyncKey);
        // Runs asynchronously only when the property is set and is not exactly "true". Unset or
        // "true" runs in the caller.
        if (isSync != null && !"true".equals(isSync)) {
            // Skips the start while the thread is already running; a thread that has ended is
            // replaced, since a thread starts only once.
            if (!validateThread.isAlive()) {
                validateThread = new Thread(new StartAllTask(), "license validate daemon thread - 1");
                // Daemon status lets the JVM exit without waiting for validation.
                validateThread.setDaemon(true);
                validateThread.start();
            }

        } else {
            LicenseProviderFacade.startAll();
        }
    }

    /**
     * Add a listener for license changes.
     *
     * @param listener LicenseChangeListener Callback listener
     */
    public static void addLicenseChangeListener(LicenseChangeListener listener) {
        LicenseProviderFacade.addLicenseChangeListener(listener);
    }

    /**
     * Add a listener for license valid error.
     * It will register in LicenseProvider.
     */
    public static void registerLicenseValidListener(LicenseResultHandler handler) {
        LicenseProviderFacade.setLicenseValidListener(handler);
    }

    /**
     * exit, release resources
     */
    public static void exit() {
        // Destroys the provider and clears the license system properties.
        LicenseProviderFacade.destroy();
    }
}
