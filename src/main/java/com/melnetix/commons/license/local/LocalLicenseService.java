/*
 * Provides the file-based license service on top of AbstractLicense. setConfig must come first: it
 * refuses a remote configuration, installs the local validators and sets the dynamic task period
 * to 60, and initialize then casts the config to LicenseFileConfig. initialize only checks that
 * the configured file loads and ends the process if it does not. The service's own license is set
 * by isValid, which reloads the file on each call, and validate checks that license against this
 * instance's settings.
 */
package com.melnetix.commons.license.local;

import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.cfg.LicenseConfig;
import com.melnetix.commons.license.bean.cfg.LicenseFileConfig;
import com.melnetix.commons.license.bean.cfg.LicenseRemoteConfig;
import com.melnetix.commons.license.bean.response.Response;
import com.melnetix.commons.license.core.AbstractLicense;
import com.melnetix.commons.license.daemon.DaemonRegistry;
import com.melnetix.commons.license.utils.LicenseConfigKeys;
import com.melnetix.commons.license.validate.LicenseValidateService;
import com.melnetix.commons.utils.SystemExitUtil;

import java.util.HashMap;
import java.util.logging.Logger;

public class LocalLicenseService extends AbstractLicense {
    private static final Logger logger = Logger.getLogger(LocalLicenseService.class.getName());

    /**
     * Keeps the mode across calls: initialize sets it once, and later reloads in isValid reuse it.
     */
    private LicenseFileLoader fileLoader = new LicenseFileLoader();

    @Override
    public void initialize() {
        super.initialize();
        final String filePath = ((LicenseFileConfig) getConfig()).getFilePath();
        fileLoader.setMode(((LicenseFileConfig) getConfig()).getMode());
        if (this.fileLoader.loadLicense(filePath) == null) {
            SystemExitUtil.exit();
        }
    }

    @Override
    public boolean isValid() {
        TongTechLicense tongTechLicense = null;
        try {
            tongTechLicense = fileLoader.loadLicense(((LicenseFileConfig) getConfig()).getFilePath());
        } catch (NullPointerException e) {
            logger.severe("The path is incorrect or the license.dat does not exist!");
        }
        // True only when a license was loaded and differs from the one held; for example, an
        // unchanged file on a later check returns false and keeps the current license.
        if (tongTechLicense != null && !tongTechLicense.equals(getLicense())) {
            setLicense(tongTechLicense);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean validate(boolean isDynamicLoading) {
        // Instance settings plus the current time go to the validate service, which judges the
        // held license against them.
        HashMap<String, String> map = new HashMap();
        map.put("productVersion", this.getConfig().getProductVersion());
        map.put("melnetixEdition", this.getConfig().getMelnetixEdition());
        map.put("melneTixName", this.getConfig().getMelneTixName());
        map.put("instanceTimestamp", String.valueOf(System.currentTimeMillis()));
        Response response = this.getValidateService().validateForInstance(this.getLicense(), map);
        // Both branches notify the handler with the response code and message; only the return
        // value follows the result.
        if (response.isResult()) {
            this.notifyHandler(response.getCode(), response.getMessage(), isDynamicLoading);
            return true;
        } else {
            this.notifyHandler(response.getCode(), response.getMessage(), isDynamicLoading);
            return false;
        }
    }

    @Override
    public void setConfig(LicenseConfig config) {
        if (config instanceof LicenseRemoteConfig) {
            throw new RuntimeException("please check your config params." + LicenseConfigKeys.describeSettings());
        }
        super.setConfig(config);
        this.setValidateService(LicenseValidateService.initLocalValves());
        DaemonRegistry.getInstance().getDynamicTask().setPeriod(60);
    }

    @Override
    public void init() {
        this.initialize();
    }

    @Override
    public void start() {}
}
