/*
 * Holds the product version, edition, name, license id and free-form extra text shared by the file
 * and remote license configurations. Fields are set through constructors or setters without
 * checks, except setLicenseId, which ignores null or blank input so an id already held is kept.
 * The copy constructor copies all five fields, while setConfig copies only three of them.
 */
package com.melnetix.commons.license.bean.cfg;

import java.io.Serializable;

/**
 * Shared license settings. melneTixName defaults to "MelneTix" unless a constructor or setter
 * replaces it.
 */
public class LicenseConfig implements Serializable {
    /**
     * 产品版本
     */
    private String productVersion;

    /**
     * tongweb版本
     */
    private String melnetixEdition;

    /**
     * 对应的TongWeb服务的名称, 初始化的时候给与默认值TongWeb,
     * 用于生成对应的Key
     */
    private String melneTixName = "MelneTix";

    /**
     * Set only through the five-argument constructor, the copy constructor or setLicenseId; the
     * setter filters blank values but those constructors do not.
     */
    private String licenseId;
    /**
     * 其他的信息
     */
    private String extJson;

    public LicenseConfig() {
    }

    /**
     * The name stays at the default, and edition, license id and extra text stay null.
     */
    public LicenseConfig(String productVersion) {
        this.productVersion = productVersion;
    }

    public LicenseConfig(String productVersion, String melnetixEdition) {
        this.productVersion = productVersion;
        this.melnetixEdition = melnetixEdition;
    }

    /**
     * A null melneTixName passed here replaces the default "MelneTix".
     */
    public LicenseConfig(String productVersion, String melnetixEdition, String melneTixName) {
        this.productVersion = productVersion;
        this.melnetixEdition = melnetixEdition;
        this.melneTixName = melneTixName;
    }

    public LicenseConfig(String productVersion, String melnetixEdition, String melneTixName, String extJson) {
        this.productVersion = productVersion;
        this.melnetixEdition = melnetixEdition;
        this.melneTixName = melneTixName;
        this.extJson = extJson;
    }

    /**
     * Assigns licenseId directly, so unlike setLicenseId a null or blank id is stored as given.
     */
    public LicenseConfig(String productVersion, String melnetixEdition, String melneTixName, String licenseId, String extJson) {
        this.productVersion = productVersion;
        this.melnetixEdition = melnetixEdition;
        this.melneTixName = melneTixName;
        this.licenseId = licenseId;
        this.extJson = extJson;
    }

    /**
     * 拷贝构造函数
     */
    public LicenseConfig(LicenseConfig config) {
        // The source must be non-null; every field, including a null name or a blank license id,
        // is copied as it is.
        this.productVersion = config.getProductVersion();
        this.melnetixEdition = config.getMelnetixEdition();
        this.melneTixName = config.getMelneTixName();
        this.extJson = config.getExtJson();
        this.licenseId = config.getLicenseId();
    }

    /**
     * Copies only version, edition and name; licenseId and extJson keep their current values, so
     * this is not a full copy like the copy constructor.
     */
    public void setConfig(LicenseConfig config) {
        this.productVersion = config.getProductVersion();
        this.melnetixEdition = config.getMelnetixEdition();
        this.melneTixName = config.getMelneTixName();
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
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
        this.melneTixName = melneTixName;
    }

    public String getExtJson() {
        return extJson;
    }

    public void setExtJson(String extJson) {
        this.extJson = extJson;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        // Null, empty or whitespace-only input returns early and leaves the previous id in place;
        // for example "  " trims to length 0 and is ignored.
        if (licenseId == null || licenseId.trim().length() == 0) {
            return;
        }
        this.licenseId = licenseId;
    }

    @Override
    public String toString() {
        return "LicenseConfig{" +
                "productVersion='" + productVersion + '\'' +
                ", melnetixEdition='" + melnetixEdition + '\'' +
                ", melneTixName='" + melneTixName + '\'' +
                ", licenseId='" + licenseId + '\'' +
                ", extJson='" + extJson + '\'' +
                '}';
    }
}
