/*
 * Holds the fields of a license request (version number, edition, timestamp, sign, client ID and a
 * name) as a serializable bean with plain getters and setters. The nested Builder collects the
 * same values through chained calls and copies them into a new bean in build(), so a caller may
 * fill the bean either way. Only the name setter has logic: input it rejects leaves the default
 * name in place.
 */
package com.melnetix.commons.license.bean.request;

import com.melnetix.commons.utils.StringUtils;

import java.io.Serializable;

public class LicenseRequestBody implements Serializable {
    private static final long serialVersionUID = 5963197267999906017L;
    /**
     * 版本号
     */
    private String versionNumber;
    private String melnetixEdition;
    /**
     * Primitive long, so a bean or builder that never sets it carries 0 rather than null.
     */
    private long timestamp;
    private String sign;
    private String clientId;
    /**
     * Defaults to "MelneTix"; the setter below keeps this default when given null or an empty
     * string.
     */
    private String melneTixName = "MelneTix";

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getMelnetixEdition() {
        return melnetixEdition;
    }

    public void setMelnetixEdition(String melnetixEdition) {
        this.melnetixEdition = melnetixEdition;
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

    public String getMelneTixName() {
        return melneTixName;
    }

    /**
     * StringUtils.isNotEmpty decides whether the value is replaced, and rejected input leaves the
     * previous name. For example, a valid name followed by a rejected one keeps the first.
     */
    public void setMelneTixName(String melneTixName) {
        if (StringUtils.isNotEmpty(melneTixName)) {
            this.melneTixName = melneTixName;
        }
    }

    /**
     * Each method stores its argument and returns the same Builder so calls chain, and nothing is
     * checked until build(). A Builder can be reused: every build() creates a fresh bean from the
     * values it holds at that moment.
     */
    public static final class Builder {
        private String versionNumber;
        private String melnetixEdition;
        private String melnetixName;
        private long timestamp;
        private String sign;
        private String clientId;

        /**
         * Static factory equivalent to new Builder(); all strings start as null and the timestamp
         * as 0.
         */
        public static Builder aLicenseRequestBody() {
            return new Builder();
        }

        public Builder versionNumber(String versionNumber) {
            this.versionNumber = versionNumber;
            return this;
        }

        public Builder melnetixEdition(String val) {
            melnetixEdition = val;
            return this;
        }

        public Builder melnetixName(String val) {
            melnetixName = val;
            return this;
        }

        public Builder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder sign(String sign) {
            this.sign = sign;
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        /**
         * Copies every held value through the bean's setters in one pass. No field is required, so
         * unset strings arrive as null and an unset timestamp as 0.
         */
        public LicenseRequestBody build() {
            LicenseRequestBody licenseRequestBody = new LicenseRequestBody();
            licenseRequestBody.setVersionNumber(versionNumber);
            licenseRequestBody.setTimestamp(timestamp);
            licenseRequestBody.setSign(sign);
            licenseRequestBody.setClientId(clientId);
            licenseRequestBody.setMelnetixEdition(melnetixEdition);
            // Goes through the setter so that a builder with no name set still yields "MelneTix"
            // rather than null.
            licenseRequestBody.setMelneTixName(melnetixName);
            return licenseRequestBody;
        }
    }
}
