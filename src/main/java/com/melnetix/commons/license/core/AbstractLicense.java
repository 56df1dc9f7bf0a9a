/*
 * Base class for license implementations. It keeps the loaded license, its key, the validation
 * service, the result handler and the config as mutable state, and leaves isValid and validate to
 * subclasses. Subclasses fill the license through the protected setters, read the service and
 * config through the protected getters, and report results to the handler through notifyHandler. A
 * small counter limits how many checks canCheck allows.
 */
package com.melnetix.commons.license.core;

import com.melnetix.commons.license.DefaultHandler;
import com.melnetix.commons.license.api.License;
import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.cfg.LicenseConfig;
import com.melnetix.commons.license.validate.LicenseValidateService;
import com.melnetix.commons.license.validate2.LicenseResultHandler;

import java.util.logging.Logger;

/**
 *  License抽象类
 */
public abstract class AbstractLicense implements License {
    private static final Logger logger= Logger.getLogger(AbstractLicense.class.getName());

    private TongTechLicense license;
    private String licenseKey;
    private LicenseValidateService validateService;
    private LicenseResultHandler handler;
    // DER-encoded X.509 certificate
    private final static byte[] certificateBytes = new byte[] { /* certificate bytes */ };
    /**
     * Only canCheck changes this private counter and nothing here resets it, not even clear(), so
     * an instance allows three checks in its lifetime.
     */
    private int checkCount =0;

    private int attemptCount =0;

    private LicenseConfig config;

    @Override
    public TongTechLicense getLicense() {
        return license;
    }

    /**
     * Also drops the config, unlike clearLicenseData. The validation service, handler and canCheck
     * counter are kept, so the same instance can be given a new config and license.
     */
    public void clear(){
        clearLicenseData();
        config=null;
    }

    public void clearLicenseData(){
        license =null;
        licenseKey=null;
    }

    /**
     * 设置license
     * @param license
     */
    protected void setLicense(TongTechLicense license) {
        this.license = license;
    }

    protected void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * 获取校验处理类
     * @return
     */
    protected LicenseValidateService getValidateService() {
        return validateService;
    }

    public void setValidateService(LicenseValidateService validateService) {
        this.validateService = validateService;
    }

    /**
     * Empty hook that subclasses may override; nothing in this class calls it.
     */
    public void initialize() {
    }

    public abstract boolean isValid();

    public abstract boolean validate(boolean showMessage);

    /**
     * The handler field has no initial value, so setHandler must run before this method is called.
     */
    public void notifyHandler(int code,String message,boolean exit) {
        handler.handler(code, message, exit);
    }

    /**
     * A null argument is replaced by a DefaultHandler, so after this call the handler is never
     * null.
     */
    public void setHandler(LicenseResultHandler handler) {
        if (handler == null) {
            handler = new DefaultHandler();
        }
        this.handler = handler;
    }

    /**
     * 设置授权配置
     * @param config
     */
    public void setConfig(LicenseConfig config){
        this.config=config;
    }
    protected LicenseConfig getConfig() {
        return config;
    }

    /**
     * Calls one to three see checkCount at 0, 1 and 2, increment it and return true. Call four
     * sees 3 and returns false, as does every later call.
     */
    public boolean canCheck(){
        if(checkCount<3){
            checkCount++;
            return true;
        }else{
            return false;
        }
    }

    public int getAttemptCount(){
        return this.attemptCount;
    }
}
