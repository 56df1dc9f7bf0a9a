/*
 * Holds the settings for checking a license over the network: a comma-separated server list, SSL
 * store settings, a public key, a cipher and trust and key managers. Instances are made only
 * through Builder.build(), which hands the builder to the private constructor; that constructor
 * writes the inherited fields, splits the server list into dynamicHosts, and derives licenseId
 * from the public key before an explicit builder id may replace it. generatorProductKey joins the
 * inherited name, version and edition into one key, and the nested Ssl class keeps store settings
 * whose setters ignore empty input.
 */
package com.melnetix.commons.license.bean.cfg;

import com.melnetix.commons.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

/**
 * 联网模式的配置信息
 */
public class LicenseRemoteConfig extends LicenseConfig {
    /**
     * 固定分隔符
     */
    public static final String IP_SEPARATOR = ",";

    /**
     * License Server IP地址列表,逗号分开
     */
    private String licenseIps;

    /**
     * Filled by setLicenseIps with one entry per comma-separated part; it starts empty so
     * getTopDynamicHost can return null before any server list is set.
     */
    @Deprecated
    private List<String> dynamicHosts = new ArrayList<String>();

    /**
     * Stays null when the builder's ssl was never set.
     */
    private Ssl ssl;

    /**
     * 公钥, 同时用于生成licenseId
     */
    private String publicKey;

    /**
     * Taken from the builder as given; this class only stores and returns it.
     */
    private Cipher cipher;

    private TrustManager[] tm;

    private KeyManager[] km;



    /**
     * Order matters. setPublicKey derives a licenseId from the key, then the builder's licenseId
     * overrides it. A null or blank builder id is ignored, leaving the derived one.
     */
    private LicenseRemoteConfig(Builder builder) {
        super.setMelnetixEdition(builder.melneTixEdition);
        // With an empty builder name the inherited default "MelneTix" is kept; edition and version
        // are copied even when null.
        if(StringUtils.isNotEmpty(builder.melneTixName)) {
            super.setMelneTixName(builder.melneTixName);
        }
        super.setProductVersion(builder.productVersion);

        // Builder.licenseIps must be non-null, since setLicenseIps splits it unconditionally.
        setLicenseIps(builder.licenseIps);
        setSsl(builder.ssl);

        // Builder.publicKey must be non-null, because setPublicKey calls hashCode on it.
        setPublicKey(builder.publicKey);
        setLicenseId(builder.licenseId);

        setCipher(builder.cipher);
        setTm(builder.tm);
        setKm(builder.km);
    }

    private void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
        // The id is the decimal absolute value of the key's String hash; for key "abc" the hash is
        // 96354, giving licenseId "96354". Equal keys always give equal ids.
        setLicenseId(String.valueOf(Math.abs(publicKey.hashCode())));
    }

    public Ssl getSsl() {
        return ssl;
    }

    public void setSsl(Ssl ssl) {
        this.ssl = ssl;
    }

    public String getLicenseIps() {
        return licenseIps;
    }

    /**
     * Appends rather than replaces: each call adds its parts to the existing dynamicHosts list,
     * while licenseIps holds only the latest string.
     */
    public void setLicenseIps(String licenseIps) {
        this.licenseIps = licenseIps;
        // split drops trailing empty parts, so "a,b," gives [a, b], while "a,,b" keeps an empty
        // middle entry and an empty string gives one empty entry.
        String[] ips = licenseIps.split(IP_SEPARATOR);
        this.dynamicHosts.addAll(Arrays.asList(ips));
    }

    public Cipher getCipher() {
        return cipher;
    }

    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    @Deprecated
    public List<String> getDynamicHosts() {
        // Returns the live list rather than a copy, so changes made by the caller are seen by this
        // config.
        return dynamicHosts;
    }

    @Deprecated
    public String getTopDynamicHost() {
        // Gives the first entry in split order, or null when the list is empty; with "a,b" it
        // returns "a".
        return !dynamicHosts.isEmpty() ? dynamicHosts.get(0) : null;
    }

    /**
     * Replaces the list object itself; a later setLicenseIps call appends into whatever list was
     * given here.
     */
    public void setDynamicHosts(List<String> dynamicHosts) {
        this.dynamicHosts = dynamicHosts;
    }

    /**
     * Joins name, version and edition with underscores. For example, the default name with version
     * "V1" and edition "E1" gives "MelneTix_V1_E1". A null part appears as "null".
     */
    public String generatorProductKey() {
        return getMelneTixName() + "_" + getProductVersion() + "_" + getMelnetixEdition();
    }

    public String getPublicKey() {
        return publicKey;
    }

    public TrustManager[] getTm() {
        return tm;
    }

    public void setTm(TrustManager[] tm) {
        this.tm = tm;
    }

    public KeyManager[] getKm() {
        return km;
    }

    public void setKm(KeyManager[] km) {
        this.km = km;
    }

    /**
     * All fields start null; build() needs at least publicKey and licenseIps set, and each setter
     * may be called again with the last value winning.
     */
    public static final class Builder {
        private String melneTixEdition;
        private String melneTixName;

        private String productVersion;
        private String publicKey;
        private String licenseIps;
        private Ssl ssl;
        private String licenseId;
        private Cipher cipher;
        private TrustManager[] tm;

        private KeyManager[] km;

        public Builder() {
        }

        public Builder productVersion(String val) {
            productVersion = val;
            return this;
        }

        public Builder licenseIps(String val) {
            licenseIps = val;
            return this;
        }

        public Builder ssl(Ssl val) {
            ssl = val;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public LicenseRemoteConfig build() {
            return new LicenseRemoteConfig(this);
        }

        public Builder melnetixEdition(String val) {
            melneTixEdition = val;
            return this;
        }

        public Builder melneTixName(String val) {
            melneTixName = val;
            return this;
        }

        /**
         * This key also sets the default licenseId, derived from its hash when build() runs.
         */
        public Builder publicKey(String publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public Builder licenseId(String licenseId) {
            this.licenseId = licenseId;
            return this;
        }

        public Builder cipher(Cipher cipher) {
            this.cipher = cipher;
            return this;
        }

        public Builder trustManager(TrustManager[] tm) {
            this.tm = tm;
            return this;
        }

        public Builder keyManager(KeyManager[] km) {
            this.km = km;
            return this;
        }
    }

    @Override
    public String toString() {
        return "LicenseRemoteConfig{" +
                "licenseIps='" + licenseIps + '\'' +
                ", dynamicHosts=" + dynamicHosts +
                ", ssl=" + ssl +
                ", tm=" + Arrays.toString(tm) +
                ", km=" + Arrays.toString(km) +
                ", publicKey='" + publicKey + '\'' +
                ", cipher=" + cipher +
                '}';
    }

    /**
     * Store paths, passwords and types for the SSL connection; both store types start as "JKS" and
     * every setter ignores empty input, keeping the current value.
     */
    public static class Ssl {
        private String keyStore;
        private String keyStorePassword;
        private String keyStoreType = "JKS";
        private String trustStore;
        private String trustStorePassword;
        private String trustStoreType = "JKS";

        public String getKeyStore() {
            return keyStore;
        }

        public void setKeyStore(String keyStore) {
            // Empty input returns early, so a store path once set cannot be cleared through this
            // setter.
            if (StringUtils.isEmpty(keyStore)) {
                return;
            }
            this.keyStore = keyStore;
        }

        public String getKeyStorePassword() {
            return keyStorePassword;
        }

        public void setKeyStorePassword(String keyStorePassword) {
            if (StringUtils.isEmpty(keyStorePassword)) {
                return;
            }
            this.keyStorePassword = keyStorePassword;
        }

        public String getTrustStore() {
            return trustStore;
        }

        public void setTrustStore(String trustStore) {
            if (StringUtils.isEmpty(trustStore)) {
                return;
            }
            this.trustStore = trustStore;
        }

        public String getTrustStorePassword() {
            return trustStorePassword;
        }

        public void setTrustStorePassword(String trustStorePassword) {
            if (StringUtils.isEmpty(trustStorePassword)) {
                return;
            }
            this.trustStorePassword = trustStorePassword;
        }

        public String getTrustStoreType() {
            return trustStoreType;
        }

        /**
         * An empty value leaves the type at its current value, initially "JKS", so passing "" does
         * not blank it.
         */
        public void setTrustStoreType(String trustStoreType) {
            if (StringUtils.isEmpty(trustStoreType)) {
                return;
            }
            this.trustStoreType = trustStoreType;
        }

        public String getKeyStoreType() {
            return keyStoreType;
        }

        public void setKeyStoreType(String keyStoreType) {
            if (StringUtils.isEmpty(keyStoreType)) {
                return;
            }
            this.keyStoreType = keyStoreType;
        }

        @Override
        public String toString() {
            return "Ssl{" +
                    "keyStore='" + keyStore + '\'' +
                    ", keyStorePassword='" + keyStorePassword + '\'' +
                    ", keyStoreType='" + keyStoreType + '\'' +
                    ", trustStore='" + trustStore + '\'' +
                    ", trustStorePassword='" + trustStorePassword + '\'' +
                    ", trustStoreType='" + trustStoreType + '\'' +
                    '}';
        }
    }


}
