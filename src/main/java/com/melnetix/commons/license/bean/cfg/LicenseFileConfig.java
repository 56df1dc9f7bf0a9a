package com.melnetix.commons.license.bean.cfg;

import com.melnetix.commons.utils.StringUtils;

/**
 * Settings for a license file. It is built only through Builder, since the constructor is private.
 */
public class LicenseFileConfig extends LicenseConfig {

    /**
     * License文件存放的路径
     */
    private String filePath;

    private String mode;

    /**
     * The builder cannot set licenseId or extJson, so they stay null.
     */
    private LicenseFileConfig(Builder builder) {
        super.setMelnetixEdition(builder.melneTixEdition);
        // An empty builder name keeps the inherited default "MelneTix". Edition and version are
        // copied even when null.
        if(StringUtils.isNotEmpty(builder.melneTixName)) {
            super.setMelneTixName(builder.melneTixName);
        }
        super.setProductVersion(builder.productVersion);

        setFilePath(builder.filePath);
        setMode(builder.mode);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * {@code LicenseFileConfig} builder static inner class.
     */
    public static final class Builder {
        /**
         * All fields start null and build() checks none of them, so unset values reach the config
         * as null.
         */
        private String productVersion;
        private String melneTixEdition;
        private String melneTixName;
        private String filePath;
        private String mode;

        public Builder() {
        }

        /**
         * Sets the {@code productVersion} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code productVersion} to set
         * @return a reference to this Builder
         */
        public Builder productVersion(String val) {
            productVersion = val;
            return this;
        }

        /**
         * Sets the {@code filePath} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code filePath} to set
         * @return a reference to this Builder
         */
        public Builder filePath(String val) {
            filePath = val;
            return this;
        }

        /**
         * Sets the {@code mode} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code mode} to set
         * @return a reference to this Builder
         */
        public Builder mode(String val) {
            mode = val;
            return this;
        }

        /**
         * Returns a {@code LicenseFileConfig} built from the parameters previously set.
         *
         * @return a {@code LicenseFileConfig} built with parameters of this {@code LicenseFileConfig.Builder}
         */
        public LicenseFileConfig build() {
            // Each call creates a new config, so one builder can produce several.
            return new LicenseFileConfig(this);
        }

        /**
         * Sets the {@code melneTixEdition} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code melneTixEdition} to set
         * @return a reference to this Builder
         */
        public Builder melnetixEdition(String val) {
            melneTixEdition = val;
            return this;
        }

        /**
         * Sets the {@code melneTixName} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code melneTixName} to set
         * @return a reference to this Builder
         */
        public Builder melneTixName(String val) {
            melneTixName = val;
            return this;
        }
    }

    @Override
    public String toString() {
        // Subclass fields come first, followed by the inherited fields from super.toString().
        return "LicenseFileConfig{" +
                "filePath='" + filePath + '\'' +
                ", mode='" + mode + '\'' +
                "} " + super.toString();
    }
}
