package com.melnetix.commons.license.bean;

import com.melnetix.lc.service.instance.limit.in.InstanceLimitBean;

import java.io.Serializable;

/**
 * Result of a remote validation: the license, its key and the instance limits.
 */
public class LicenseValidateVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private TongTechLicense melneTixLicense;

    private InstanceLimitBean limitBean;

    public String getId() {
        return id;
    }

    public TongTechLicense getMelneTixLicense() {
        return melneTixLicense;
    }

    public InstanceLimitBean getLimitBean() {
        return limitBean;
    }
}
