package com.melnetix.commons.license.api;

import com.melnetix.commons.license.bean.TongTechLicense;

/**
 * What the license provider and every license service share.
 */
public interface License {

    void init();

    void start();

    TongTechLicense getLicense();
}
