/*
 * Base bean for license server requests, holding a version number, timestamp, sign, client id,
 * license id and an ext string behind plain getters and setters, with no checks on any value.
 */
package com.melnetix.commons.license.bean.requestv2;

import java.io.Serializable;

/**
 * Fields every request to the license server carries: the timestamp and its sign, the client and
 * license ids, and extra data.
 */
public class BaseRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String versionNumber;
    /**
     * A primitive long, so an unset timestamp reads 0, never null.
     */
    private long timestamp;
    private String sign;
    private String clientId;
    private String licenseId;
    private String ext;

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        return "timestamp=" + timestamp +
                ", sign='" + sign + '\'' +
                ", clientId='" + clientId + '\'' +
                ", licenseId='" + licenseId + '\'' +
                ", ext='" + ext + '\'' +
                ", ";
    }
}
