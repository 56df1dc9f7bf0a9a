/*
 * Provides the server-backed license service and passes network work to the RemoteLicenseClient
 * singleton. setConfig rejects file configurations, rebuilds the remote config with checked key
 * material and hands it to the client; init then checks the client config, and start launches the
 * service task. isValid fetches a token and the first license while none is held, and afterwards
 * only sends heartbeats. Pushed changes arrive through LicenseChangeHandler, which uses
 * applyLicense and the listeners list, so registerMessageHandler and setListeners must both be
 * called before a change can reach listeners.
 */
package com.melnetix.commons.license.remote;

import com.melnetix.commons.license.bean.LicenseValidateVo;
import com.melnetix.commons.license.bean.TokenVo;
import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.cfg.LicenseConfig;
import com.melnetix.commons.license.bean.cfg.LicenseFileConfig;
import com.melnetix.commons.license.bean.cfg.LicenseRemoteConfig;
import com.melnetix.commons.license.bean.response.Response;
import com.melnetix.commons.license.bean.response.ResultCodeEnum;
import com.melnetix.commons.license.core.AbstractLicense;
import com.melnetix.commons.license.core.RemoteLicenseCallback;
import com.melnetix.commons.license.daemon.DaemonRegistry;
import com.melnetix.commons.license.socket.MessageHandler;
import com.melnetix.commons.license.socket.MessageType;
import com.melnetix.commons.license.utils.LicenseConfigKeys;
import com.melnetix.commons.license.utils.RsaCipherUtils;
import com.melnetix.commons.license.utils.SslStoreUtils;
import com.melnetix.commons.license.validate.LicenseValidateService;
import com.melnetix.commons.utils.StringUtils;
import com.melnetix.commons.utils.SystemExitUtil;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteLicenseService extends AbstractLicense implements RemoteLicenseCallback {
    static final Logger logger = Logger.getLogger(RemoteLicenseService.class.getName());

    private boolean initialized = false;

    /**
     * Raw list of LicenseChangeListener read by LicenseChangeHandler; it stays null until
     * setListeners is called.
     */
    List listeners;

    /**
     * Taken from the token response on first validation and passed to the client; null when the
     * token response has no params.
     */
    private String clientId;

    public RemoteLicenseService() {}

    public void registerMessageHandler() {
        // The service is passed to the handler both as the target that applies licenses and as its
        // callback.
        MessageHandler.getInstance().registerTopicStrategy(MessageType.MESSAGE_PUSH_OTHER, new LicenseChangeHandler(this, this));
    }

    /**
     * The argument is forwarded to the client's sendMessageCallback; the clientId field is not
     * touched here.
     */
    public void setClientId(String message) {
        RemoteLicenseClient.getInstance().sendMessageCallback(message);
    }

    public void runPreValidate() {
        RemoteLicenseClient.getInstance().refreshServerIps();
    }

    @Override
    public void initialize() {
        super.initialize();
        RemoteLicenseClient.getInstance().validateConfig();
    }

    @Override
    public boolean isValid() {
        // While no license is held, the full token and validation exchange runs; once one is held,
        // the heartbeat result becomes the answer.
        if (this.getLicense() == null) {
            return this.validateFirstTime();
        } else {
            return this.sendHeartbeat();
        }
    }

    public TongTechLicense preValidate() {
        Response response = RemoteLicenseClient.getInstance().preValidate();
        if (response.isResult()) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("License preValidate clientId : " + this.clientId);
            }
            return ((LicenseValidateVo) response.getParams()).getMelneTixLicense();
        } else {
            // The server message is logged only when it is non-empty; the failure code is logged
            // only at FINE.
            if (response.getMessage() != null && !response.getMessage().isEmpty()) {
                logger.severe(response.getMessage());
            }
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("License preValidate failed by fail code : " + response.getCode());
            }
            return null;
        }
    }

    private boolean validateFirstTime() {
        Response tokenResponse = RemoteLicenseClient.getInstance().getToken();
        // A token failure is reported but does not stop the flow: startValidate still runs, with a
        // null client id if no params came back.
        if (!tokenResponse.isResult()) {
            this.notifyHandler(tokenResponse.getCode(), tokenResponse.getMessage(), true);
        }
        this.clientId = tokenResponse.getParams() == null ? null : ((TokenVo) tokenResponse.getParams()).getClientId();
        RemoteLicenseClient.getInstance().setClientId(this.clientId);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("License validate clientId : " + this.clientId);
        }
        Response response = RemoteLicenseClient.getInstance().startValidate();
        if (response.isResult()) {
            this.printLimits(response);
            // Reached only when no license is held, so applyLicense replaces it and the result is
            // true on success.
            boolean result = this.applyLicense(((LicenseValidateVo) response.getParams()).getMelneTixLicense(), ((LicenseValidateVo) response.getParams()).getId());
            this.notifyHandler(response.getCode(), response.getMessage(), true);
            return result;
        } else {
            this.notifyHandler(response.getCode(), response.getMessage(), true);
            return false;
        }
    }

    private boolean sendHeartbeat() {
        return RemoteLicenseClient.getInstance().sendHeartBeat();
    }

    public boolean applyLicense(TongTechLicense license, String licenseKey) {
        // Returns false when an equal license is already held, leaving the key unchanged as well;
        // LicenseChangeHandler relies on this to fire listeners only on a real change.
        if (this.getLicense() != null && this.getLicense().equals(license)) {
            return false;
        } else {
            this.setLicense(license);
            this.setLicenseKey(licenseKey);
            return true;
        }
    }

    private void printLimits(Response response) {
        // Both the params and the limit bean may be absent, in which case nothing is printed.
        if (response.getParams() != null && ((LicenseValidateVo) response.getParams()).getLimitBean() != null) {
            ((LicenseValidateVo) response.getParams()).getLimitBean().printLimitMessage();
        }
    }

    @Override
    public boolean validate(boolean isDynamicLoading) {
        // The first call returns true without contacting the server and only flips the flag;
        // server checks begin from the second call.
        if (!this.initialized) {
            this.initialized = true;
            return true;
        }
        Response validateResponse = RemoteLicenseClient.getInstance().fixedPeriodValidate();
        // A null response or a TIME_OUT code falls back to checking the held license locally, so
        // the result then depends on that local check.
        if (validateResponse == null || validateResponse.getCode() == ResultCodeEnum.TIME_OUT.getCode()) {
            validateResponse = this.validateInstanceParams();
        }
        return this.handleValidateResult(isDynamicLoading, validateResponse);
    }

    protected Response validateInstanceParams() {
        // Uses the same keys as the local service, read from the client's remote config rather
        // than from this service's config.
        HashMap<String, String> map = new HashMap();

        map.put("productVersion", RemoteLicenseClient.getInstance().getRemoteConfig().getProductVersion());
        map.put("instanceTimestamp", String.valueOf(System.currentTimeMillis()));
        map.put("melnetixEdition", RemoteLicenseClient.getInstance().getRemoteConfig().getMelnetixEdition());
        map.put("melneTixName", RemoteLicenseClient.getInstance().getRemoteConfig().getMelneTixName());
        return this.getValidateService().validateForInstance(this.getLicense(), map);
    }

    public boolean handleValidateResult(boolean isDynamicLoading, Response response) {
        // Notifies the handler in both cases with the response code and message; limits are
        // printed only on success.
        if (response.isResult()) {
            this.printLimits(response);
            this.notifyHandler(response.getCode(), response.getMessage(), isDynamicLoading);
            return true;
        } else {
            this.notifyHandler(response.getCode(), response.getMessage(), isDynamicLoading);
            return false;
        }
    }

    public void releaseResources() {
        RemoteLicenseClient.getInstance().removeNode();
    }

    public void setListeners(List listeners) {
        this.listeners = listeners;
    }

    @Override
    public void setConfig(LicenseConfig config) {
        if (config instanceof LicenseFileConfig) {
            throw new RuntimeException("please check your config params." + LicenseConfigKeys.describeSettings());
        } else {
            LicenseRemoteConfig remoteConfig = null;
            try {
                // Any RuntimeException from the build, such as a missing license id or a bad
                // public key, ends the process through SystemExitUtil.
                remoteConfig = this.buildRemoteConfig((LicenseRemoteConfig) config);
            } catch (RuntimeException e) {
                SystemExitUtil.exit();
            }
            super.setConfig(remoteConfig);
            this.setValidateService(LicenseValidateService.initRemoteValves());
            // The reload task runs every 20 seconds with no initial delay.
            DaemonRegistry.getInstance().getReloadTask().setPeriod(20);
            DaemonRegistry.getInstance().getReloadTask().setInitialDelay(0);
            // The client receives the rebuilt config holding the created key and trust managers,
            // not the caller's instance.
            RemoteLicenseClient.getInstance().configure(this.getConfig());
        }
    }

    public void configureRemote(LicenseRemoteConfig licenseRemoteConfig) {
        // Unlike setConfig, build failures propagate as exceptions and the reload task settings
        // are left unchanged.
        super.setConfig(this.buildRemoteConfig(licenseRemoteConfig));
        this.setValidateService(LicenseValidateService.initRemoteValves());

        RemoteLicenseClient.getInstance().configure(this.getConfig());
    }

    private LicenseRemoteConfig buildRemoteConfig(LicenseRemoteConfig config) {
        // Copies the caller's settings into a new config; the copied key and trust managers are
        // replaced below by ones built from the ssl settings.
        LicenseRemoteConfig newConfig = new LicenseRemoteConfig.Builder().melnetixEdition(config.getMelnetixEdition()).melneTixName(config.getMelneTixName()).productVersion(config.getProductVersion()).licenseId(config.getLicenseId()).licenseIps(config.getLicenseIps()).ssl(config.getSsl()).trustManager(config.getTm()).keyManager(config.getKm()).publicKey(config.getPublicKey()).build();

        String publicKeyStr = newConfig.getPublicKey();

        // The license id is checked first, so a missing id is reported before any key material is
        // loaded.
        if (StringUtils.isEmpty(newConfig.getLicenseId())) {
            logger.severe("License Client licenseId can not be null");
            throw new RuntimeException("License Client licenseId can not be null");
        }
        try {
            // The cipher is built only to prove that the public key parses, and it is then
            // discarded.
            RsaCipherUtils.createPublicKeyCipher(publicKeyStr);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "License Client public key [" + newConfig.getPublicKey() + "] error, case by " + e, e);
            throw new RuntimeException("License Client public key [" + newConfig.getPublicKey() + "] error, case by " + e);
        }
        try {
            // Each store failure is logged and rethrown as a RuntimeException carrying the cause's
            // text.
            newConfig.setKm(SslStoreUtils.createKeyManagers(newConfig.getSsl()));
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException e) {
            logger.log(Level.SEVERE, "License Client key store load error, case by " + e, e);
            throw new RuntimeException("License Client key store load error, case by " + e);
        } catch (IOException e) {
            logger.severe("License Client key store file read error, case by " + e);
            throw new RuntimeException("License Client key store file read error, case by " + e);
        }
        try {
            newConfig.setTm(SslStoreUtils.createTrustManagers(newConfig.getSsl()));
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
            logger.log(Level.SEVERE, "License Client trust store load error, case by " + e, e);
            throw new RuntimeException("License Client trust store load error, case by " + e);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "License Client trust store file read error, case by " + e, e);
            throw new RuntimeException("License Client trust store file read error, case by " + e);
        }
        return newConfig;
    }

    @Override
    public void init() {
        this.initialize();
    }

    @Override
    public void start() {
        // Only the remote service starts the daemon's service task; the local service's start does
        // nothing.
        DaemonRegistry.getInstance().getServiceTask().start();
    }
}
