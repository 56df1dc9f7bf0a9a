package com.melnetix.commons.license;

import com.melnetix.commons.license.bean.LicenseChangeMessage;

/**
 * 证书处理逻辑
 * the listener will be executed after the license is changed.
 */
public interface LicenseChangeListener {

    /**
     * Handle valid inner.
     *
     * @param msg message
     * @return success/fail
     */
    boolean innerProcess(LicenseChangeMessage msg);

    /**
     * LicenseProvider hands listeners only to the remote license service, so they take effect only
     * in remote mode.
     */
    String getListenerKey();

    void exec();

}
