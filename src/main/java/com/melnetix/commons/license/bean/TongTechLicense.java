/*
 * Holds one license's terms as a mutable bean: customer and project data, dates, product name,
 * version and edition, hardware bindings such as CPU count, IP, MAC and hardware id, license
 * server details, one extra name/value property and the thread allowance for test projects. Every
 * field but testAllowedThreads is text, stored and returned without parsing or checks. equals and
 * hashCode both cover all twenty fields. Two instances therefore match only when every field
 * matches, so comparing a new copy with the one held before shows whether anything changed.
 */
package com.melnetix.commons.license.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * A license, read from a license file or sent by the license server. Two licenses are equal when
 * every field is, which is how a changed license is told apart.
 */
public class TongTechLicense implements Serializable {
    /**
     * Set explicitly, so the serialized form keeps the same id across recompiles; changing the
     * fields still affects instances already serialized.
     */
    private static final long serialVersionUID = 1L;
    private String customerName;
    private String projectName;
    private String projectId;
    private String bargainId;
    private String licenseType;
    /**
     * Dates are plain text, so equals compares their characters: the same day written in another
     * format counts as a different license.
     */
    private String createDate;
    private String endDate;
    private String melneTixName;
    private String melneTixVersion;
    private String melneTixEdition;
    /**
     * Held as a String, so "4" and "04" make two licenses unequal even though they read as the
     * same count.
     */
    private String cpuCount;
    private String ipAddress;
    /**
     * The getter and setter keep this upper-case name, so bean property lookups see MAC_ADDRESS
     * rather than macAddress.
     */
    private String MAC_ADDRESS;
    private String hardwareId;
    /**
     * Text like cpuCount; nothing here checks that it holds a number.
     */
    private String maxNumber;
    private String licenseServer;
    private String licenseServerVersion;
    /**
     * Only one extra name/value pair fits in a license; the two fields are compared separately by
     * equals.
     */
    private String externPropertiesName;
    private String externPropertiesValue;

    /**
     * Threads allowed to a "test" project; sent by the license server, a license file leaves it 0.
     */
    private int testAllowedThreads;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getBargainId() {
        return bargainId;
    }

    public void setBargainId(String bargainId) {
        this.bargainId = bargainId;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getMelneTixName() {
        return melneTixName;
    }

    public void setMelneTixName(String melneTixName) {
        this.melneTixName = melneTixName;
    }

    public String getMelneTixVersion() {
        return melneTixVersion;
    }

    public void setMelneTixVersion(String melneTixVersion) {
        this.melneTixVersion = melneTixVersion;
    }

    public String getMelneTixEdition() {
        return melneTixEdition;
    }

    public void setMelneTixEdition(String melneTixEdition) {
        this.melneTixEdition = melneTixEdition;
    }

    public String getCpuCount() {
        return cpuCount;
    }

    public void setCpuCount(String cpuCount) {
        this.cpuCount = cpuCount;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMAC_ADDRESS() {
        return MAC_ADDRESS;
    }

    public void setMAC_ADDRESS(String MAC_ADDRESS) {
        this.MAC_ADDRESS = MAC_ADDRESS;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public String getMaxNumber() {
        return maxNumber;
    }

    public void setMaxNumber(String maxNumber) {
        this.maxNumber = maxNumber;
    }

    public String getLicenseServer() {
        return licenseServer;
    }

    public void setLicenseServer(String licenseServer) {
        this.licenseServer = licenseServer;
    }

    public String getLicenseServerVersion() {
        return licenseServerVersion;
    }

    public void setLicenseServerVersion(String licenseServerVersion) {
        this.licenseServerVersion = licenseServerVersion;
    }

    public String getExternPropertiesName() {
        return externPropertiesName;
    }

    public void setExternPropertiesName(String externPropertiesName) {
        this.externPropertiesName = externPropertiesName;
    }

    public String getExternPropertiesValue() {
        return externPropertiesValue;
    }

    public void setExternPropertiesValue(String externPropertiesValue) {
        this.externPropertiesValue = externPropertiesValue;
    }

    public int getTestAllowedThreads() {
        return testAllowedThreads;
    }

    /**
     * Changing this alone makes the license unequal to its former copy; for example, 0 against 8
     * differs even when every string matches.
     */
    public void setTestAllowedThreads(int testAllowedThreads) {
        this.testAllowedThreads = testAllowedThreads;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TongTechLicense that = (TongTechLicense) o;
        // The int is compared first. Objects.equals makes two null strings count as equal, so a
        // field absent from both licenses does not break equality.
        return testAllowedThreads == that.testAllowedThreads
                && Objects.equals(customerName, that.customerName)
                && Objects.equals(projectName, that.projectName)
                && Objects.equals(projectId, that.projectId)
                && Objects.equals(bargainId, that.bargainId)
                && Objects.equals(licenseType, that.licenseType)
                && Objects.equals(createDate, that.createDate)
                && Objects.equals(endDate, that.endDate)
                && Objects.equals(melneTixName, that.melneTixName)
                && Objects.equals(melneTixVersion, that.melneTixVersion)
                && Objects.equals(melneTixEdition, that.melneTixEdition)
                && Objects.equals(cpuCount, that.cpuCount)
                && Objects.equals(ipAddress, that.ipAddress)
                && Objects.equals(MAC_ADDRESS, that.MAC_ADDRESS)
                && Objects.equals(hardwareId, that.hardwareId)
                && Objects.equals(maxNumber, that.maxNumber)
                && Objects.equals(licenseServer, that.licenseServer)
                && Objects.equals(licenseServerVersion, that.licenseServerVersion)
                && Objects.equals(externPropertiesName, that.externPropertiesName)
                && Objects.equals(externPropertiesValue, that.externPropertiesValue);
    }

    /**
     * Hashes exactly the fields that equals compares, so equal licenses hash alike; a field added
     * to one method must be added to the other.
     */
    @Override
    public int hashCode() {
        return Objects.hash(customerName, projectName, projectId, bargainId, licenseType, createDate, endDate,
                melneTixName, melneTixVersion, melneTixEdition, cpuCount, ipAddress, MAC_ADDRESS, hardwareId, maxNumber,
                licenseServer, licenseServerVersion, externPropertiesName, externPropertiesValue, testAllowedThreads);
    }
}
