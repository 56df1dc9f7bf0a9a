/*
 * Describes a host for a token request (MAC, hostname, core, IP, edition and a name) on top of the
 * request fields inherited from BaseRequest, as a serializable bean. The nested Builder gathers
 * these host values together with the inherited version number, timestamp, sign, license ID and
 * ext. build() pushes each value into a new bean, through setters declared here for the host
 * values and inherited setters for the rest. Callers either chain the builder or use the setters
 * directly.
 */
package com.melnetix.commons.license.bean.requestv2;

import com.melnetix.commons.utils.StringUtils;

import java.io.Serializable;

public class TokenBody extends BaseRequest implements Serializable {
    private static final long serialVersionUID = 5963197337999906017L;

    private String mac;
    private String hostname;
    private String core;
    private String ip;
    private String melnetixEdition;
    /**
     * Defaults to "MelneTix"; the setter keeps it when given null or an empty string.
     */
    private String melneTixName = "MelneTix";

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getCore() {
        return core;
    }

    public void setCore(String core) {
        this.core = core;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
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

    public void setMelneTixName(String melneTixName) {
        if (StringUtils.isNotEmpty(melneTixName)) {
            this.melneTixName = melneTixName;
        }
    }

    /**
     * Covers every TokenBody and BaseRequest value except the client ID. There is no builder
     * method for it, so a caller that needs one sets it on the built bean.
     */
    public static final class Builder {
        private String mac;
        private String hostname;
        private String core;
        private String ip;
        private String versionNumber;
        private String melnetixEdition;
        private String melnetixName;
        private long timestamp;
        private String sign;

        /**
         * Static factory; a new Builder starts with all strings null and the timestamp 0.
         */
        public static Builder aTokenBody() {
            return new Builder();
        }

        public Builder mac(String mac) {
            this.mac = mac;
            return this;
        }

        public Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        public Builder core(String core) {
            this.core = core;
            return this;
        }

        public Builder ip(String ip) {
            this.ip = ip;
            return this;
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


        /**
         * These two fields are declared after the methods, but like the others they start null and
         * are read only in build().
         */
        private String licenseId;
        private String ext;

        public Builder licenseId(String licenseId) {
            this.licenseId = licenseId;
            return this;
        }

        public Builder ext(String ext) {
            this.ext = ext;
            return this;
        }

        /**
         * Every value goes through the bean's setters. A null or empty name leaves "MelneTix" in
         * place; an unset timestamp is 0.
         */
        public TokenBody build() {
            TokenBody tokenBody = new TokenBody();
            tokenBody.setMac(mac);
            tokenBody.setHostname(hostname);
            tokenBody.setCore(core);
            tokenBody.setIp(ip);
            // TokenBody does not declare setVersionNumber, so this call goes to BaseRequest's
            // setter. The same holds for the later setTimestamp, setSign, setLicenseId and setExt
            // calls.
            tokenBody.setVersionNumber(versionNumber);
            tokenBody.setMelnetixEdition(melnetixEdition);
            tokenBody.setMelneTixName(melnetixName);
            tokenBody.setTimestamp(timestamp);
            tokenBody.setSign(sign);
            tokenBody.setLicenseId(licenseId);
            tokenBody.setExt(ext);
            return tokenBody;
        }
    }
}
