package com.melnetix.commons.license;

/**
 * Run by the dynamic loading task after a reloaded license file passes validation (file mode).
 */
public interface DynamicLoadingListener {

    /**
     * Listeners are kept by this key, so a second listener with the same key replaces the first.
     */
    String getListenerKey();

    void exec();
}
