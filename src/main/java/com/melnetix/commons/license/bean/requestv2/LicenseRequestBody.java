/*
 * Represents a license request that takes its shared request fields from BaseRequest and adds an
 * edition and a name, while keeping the version number in its own field by overriding
 * BaseRequest's accessors. The nested Builder holds both the inherited and the local values and
 * hands them to the bean's setters in build(). toString joins BaseRequest's text with the local
 * fields.
 */
package com.melnetix.commons.license.bean.requestv2;

import com.melnetix.commons.utils.StringUtils;

import java.io.Serializable;

public class LicenseRequestBody extends BaseRequest implements Serializable {
    private static final long serialVersionUID = 5963197267999906017L;
    /**
     * 版本号
     */
    private String versionNumber;
    private String melnetixEdition;
    private String melneTixName = "MelneTix";

    /**
     * Because the getter and setter override BaseRequest's, code that reads or writes the version
     * through a BaseRequest reference uses this class's field.
     */
    @Override
    public String getVersionNumber() {
        return versionNumber;
    }

    @Override
    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getMelnetixEdition() {
        return melnetixEdition;
    }

    public void setMelnetixEdition(String melnetixEdition) {
        this.melnetixEdition = melnetixEdition;
    }


    public String getMelneTixName() {
        return melneTixName;
    }

    /**
     * Null or empty input is ignored, keeping the "MelneTix" default.
     */
    public void setMelneTixName(String melneTixName) {
        if (StringUtils.isNotEmpty(melneTixName)) {
            this.melneTixName = melneTixName;
        }
    }

    /**
     * Collects values for fields declared both here and in BaseRequest; each method returns this
     * so calls chain, and no value is validated.
     */
    public static final class Builder {
        private String versionNumber;
        private String melnetixEdition;
        private String melnetixName;
        private long timestamp;
        private String sign;
        private String clientId;
        private String licenseId;
        private String ext;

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

        public Builder licenseId(String licenseId) {
            this.licenseId = licenseId;
            return this;
        }

        public Builder ext(String ext) {
            this.ext = ext;
            return this;
        }

        /**
         * The timestamp, sign, clientId, licenseId and ext setters are not declared in this class,
         * so they are inherited from BaseRequest. An unset timestamp arrives as 0, and the name
         * keeps its default when the builder's name is rejected by the setter.
         */
        public LicenseRequestBody build() {
            LicenseRequestBody licenseRequestBody = new LicenseRequestBody();
            licenseRequestBody.setVersionNumber(versionNumber);
            licenseRequestBody.setTimestamp(timestamp);
            licenseRequestBody.setSign(sign);
            licenseRequestBody.setClientId(clientId);
            licenseRequestBody.setLicenseId(licenseId);
            licenseRequestBody.setMelnetixEdition(melnetixEdition);
            licenseRequestBody.setMelneTixName(melnetixName);
            licenseRequestBody.setExt(ext);
            return licenseRequestBody;
        }
    }

    /**
     * BaseRequest's toString text is placed directly after the opening brace with no separator
     * added, so any comma or spacing before melnetixEdition depends on what super.toString()
     * returns. Null fields print as the text null inside the quotes.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LicenseRequestBody{");
        sb.append(super.toString());
        sb.append("melnetixEdition='").append(melnetixEdition).append('\'');
        sb.append(", versionNumber='").append(versionNumber).append('\'');
        sb.append(", melneTixName='").append(melneTixName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
