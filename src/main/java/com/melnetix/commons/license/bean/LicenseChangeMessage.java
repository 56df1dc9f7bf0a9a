package com.melnetix.commons.license.bean;

import com.melnetix.commons.license.bean.response.Response;

/**
 * A license change pushed by the license server, read from JSON.
 */
public class LicenseChangeMessage {

    private String id;

    /**
     * Typed so that the params are read as a LicenseValidateVo.
     */
    private Response<LicenseValidateVo> response;

    private TongTechLicense tongTechLicense;

    public String getId() {
        return id;
    }

    public Response<LicenseValidateVo> getResponse() {
        return response;
    }

    public TongTechLicense getTongTechLicense() {
        return tongTechLicense;
    }
}
