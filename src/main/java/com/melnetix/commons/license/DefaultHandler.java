/*
 * Handles each license-check outcome that a LicenseResultHandler receives. Success logs the
 * details of the license held by the LicenseProvider singleton. Success, near-expiry and
 * grace-period outcomes pass the result code to ResultDispatcher. Near-expiry and grace-period
 * outcomes also show a LicenseWarning first. The remaining outcomes warn, or log the message, and
 * then call SystemExitUtil.exit with the isWrite flag.
 */
package com.melnetix.commons.license;

import com.melnetix.commons.license.validate2.LicenseResultHandler;
import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.daemon.ResultDispatcher;
import com.melnetix.commons.license.utils.warning.LicenseWarning;
import com.melnetix.commons.utils.SystemExitUtil;

import java.util.logging.Logger;

public class DefaultHandler extends LicenseResultHandler {

    /**
     * Logger.
     */
    private static final Logger logger = Logger.getLogger(DefaultHandler.class.getName());

    @Override
    public void doSuccess(int resultCode, String msg) {
        // The report is skipped when no license is loaded, but the code is still dispatched below.
        if (LicenseProvider.getInstance().getLicense() != null) {
            TongTechLicense license = LicenseProvider.getInstance().getLicense();

            String licenseId = LicenseProvider.getInstance().getLicenseService().getLicenseKey();
            // The License_Id line appears only when the service returns a non-empty key, so file
            // licenses without a key print no blank Id row.
            logger.info("\n----------------License dat information------------------" + "\n" + "Consumer_Name:"
                + "\t" + license.getCustomerName() + "\n" + "Project_Name:" + "\t" + license.getProjectName() + "\n"
                + "Product_Name:" + "\t" + license.getMelneTixName() + "\n" + "Edition:" + "\t"
                + license.getMelneTixEdition() + "\n" + "Version:" + "\t" + license.getMelneTixVersion() + "\n"
                + "Expiry_Date:" + "\t" + license.getEndDate() + "\n" + "Max_Number:" + "\t" + license.getMaxNumber()
                + "\n" + (licenseId != null && !licenseId.isEmpty() ?
                "License_Id:" + "\t" + licenseId + "\n" :
                "") + "----------------License dat information------------------");
        }
        ResultDispatcher.dispatch(resultCode);
    }

    @Override
    public void doNearExpired(int resultCode, String msg) {
        LicenseWarning.showWarning(resultCode);
        ResultDispatcher.dispatch(resultCode);
    }

    @Override
    public void doExpiredLessBufDay(int resultCode, String msg) {
        LicenseWarning.showWarning(resultCode);
        ResultDispatcher.dispatch(resultCode);
    }

    @Override
    public void doNetworkException(int resultCode, String msg, boolean isWrite) {
        LicenseWarning.showWarning(resultCode);
        SystemExitUtil.exit(isWrite);
    }

    @Override
    public void doLicenseExpired(int resultCode, String msg, boolean isWrite) {
        // Expiry is the only exit path that also dispatches, and it does so before exiting so that
        // dispatched listeners see the code first.
        LicenseWarning.showWarning(resultCode);
        ResultDispatcher.dispatch(resultCode);
        SystemExitUtil.exit(isWrite);
    }

    @Override
    public void doInvalidPublicConfigException(int resultCode, String msg, boolean isWrite) {
        LicenseWarning.showWarning(resultCode);
        SystemExitUtil.exit(isWrite);
    }

    @Override
    public void doInstanceMoreThanLimit(int resultCode, String msg, boolean isWrite) {
        // Here the message itself is logged instead of a LicenseWarning; a null or empty message
        // leads straight to the exit call.
        if (msg != null && msg.length() != 0) {
            logger.severe(msg);
        }
        SystemExitUtil.exit(isWrite);
    }

    @Override
    public void doEditionNoMatch(int resultCode, String msg, boolean isWrite) {
        LicenseWarning.showWarning(resultCode);
        SystemExitUtil.exit(isWrite);
    }
}
