/*
 * Heartbeat bodies are made through the Builder, which fills only the timestamp, license id and
 * sign of the inherited request fields.
 */
package com.melnetix.commons.license.bean.requestv2;

import java.io.Serializable;

/**
 * Heartbeat sent over the WebSocket link: the license id, a timestamp and its sign.
 */
public class HeartBeatBody extends BaseRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Unset values stay at their defaults, timestamp 0 and license id and sign null, while build
     * always leaves client id, version number and ext unset.
     */
    public static final class Builder {
        private long timestamp;
        private String licenseId;
        private String sign;

        public Builder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder licenseId(String licenseId) {
            this.licenseId = licenseId;
            return this;
        }

        public Builder sign(String sign) {
            this.sign = sign;
            return this;
        }

        /**
         * Each call creates a new body, so one builder can yield several heartbeats carrying the
         * same values.
         */
        public HeartBeatBody build() {
            HeartBeatBody heartBeatBody = new HeartBeatBody();
            heartBeatBody.setTimestamp(timestamp);
            heartBeatBody.setLicenseId(licenseId);
            heartBeatBody.setSign(sign);
            return heartBeatBody;
        }
    }
}
