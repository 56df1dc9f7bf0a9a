package com.melnetix.commons.license;

import com.melnetix.commons.license.api.License;
import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.cfg.LicenseConfig;
import com.melnetix.commons.license.bean.cfg.LicenseFileConfig;
import com.melnetix.commons.license.bean.cfg.LicenseRemoteConfig;
import com.melnetix.commons.license.core.AbstractLicense;
import com.melnetix.commons.license.local.LocalLicenseService;
import com.melnetix.commons.license.remote.RemoteLicenseService;
import com.melnetix.commons.license.validate2.LicenseResultHandler;
import com.melnetix.commons.license.daemon.DaemonRegistry;
import com.melnetix.commons.license.daemon.DaemonControl;
import com.melnetix.commons.license.utils.ProductVersionCodec;
import com.melnetix.commons.license.utils.LicenseConfigKeys;
import com.melnetix.commons.utils.StringUtils;
import com.melnetix.commons.utils.SystemExitUtil;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * LicenseProvider Singleton, it can create a single instance in global.
 */
public final class LicenseProvider implements License {

    /**
     * Logger.
     */
    private static final Logger logger = Logger.getLogger(LicenseProvider.class.getName());

    /**
     * Single instance LicenseProvider.
     */
    private static LicenseProvider instance;

    /**
     * License change listener.
     */
    private List listeners = new ArrayList();

    /**
     * license valid listener.
     */
    private LicenseResultHandler validListener;

    /**
     * abstract license service.
     */
    private AbstractLicense licenseService;

    /**
     * the constructor cannot be invoke in external caller.
     */
    private LicenseProvider() {

    }

    /**
     * Get LicenseProvider instance by calling this interface
     * <p>
     * create a single instance in global by the pattern of singleton.
     * <p>
     * Thead-safe Singleton Using Synchronized
     * 单例模式在多线程的环境下，要实现线程安全，那么就要考虑到instance 实例化时候的同步问题。
     * 通常办法就是在get()方法加上synchronized关键字。
     *
     * @return LicenseProvider Instance
     */
    public static synchronized LicenseProvider getInstance() {
        // The method is synchronized so concurrent first calls share one instance. destroy() sets
        // instance to null, and the next call then builds a fresh provider with no listeners and
        // no handler.
        if (instance == null) {
            instance = new LicenseProvider();
        }
        return instance;
    }

    /**
     * Configures the license service from the system properties.
     */
    public void config0() {
        // A null config makes config() build the file or remote config from system properties.
        this.config(null);
    }

    /**
     * config the license files.
     * configure license file in local or remote environment.
     *
     * @param config LicenseConfig instance.
     */
    public void config(LicenseConfig config) {
        // Only the first call configures. Later calls, even with another config, are ignored until
        // destroy() clears the service.
        if (licenseService == null) {
            try {
                // keeps the InvalidKeyException handler below valid for the compiler
                if (false) {
                    throw (InvalidKeyException) null;
                }
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("config license service");
                }
                // File mode is chosen by the property or by the config type. If remote also
                // matches below, the remote service replaces this local one.
                if (LicenseConfigKeys.isFileLicense() || config instanceof LicenseFileConfig) {
                    if (config == null) {
                        config = createFileConfig();
                    }
                    licenseService = new LocalLicenseService();
                }

                // Remote mode also wires listeners and registers the service with the daemon
                // service task.
                if (LicenseConfigKeys.isRemoteLicense() || config instanceof LicenseRemoteConfig) {
                    if (config == null) {
                        config = createRemoteConfig();
                    }
                    licenseService = new RemoteLicenseService();

                    // registerMessageHandler is called only here, so listeners must be added
                    // before config() runs.
                    if (listeners != null) {
                        ((RemoteLicenseService) licenseService).setListeners(listeners);
                        ((RemoteLicenseService) licenseService).registerMessageHandler();
                    }

                    // register the remote service with the daemon service task
                    DaemonRegistry.getInstance().getServiceTask().setService((RemoteLicenseService) licenseService)
                        .setPeriod(50);
                }

                // If no mode matched and no config was given, this falls back to file mode from
                // system properties.
                if (config == null) {
                    config = createFileConfig();
                    licenseService = new LocalLicenseService();
                }

                // decode the product version and edition
                LicenseConfig decodedConfig = doDecryptProductVersion(config, config.getProductVersion(),
                    config.getMelnetixEdition());
                // The service gets the same config object. Decoding has already overwritten its
                // name, version and edition.
                licenseService.setConfig(decodedConfig);
            } catch (InvalidKeyException e) {
                // An invalid key ends the process through SystemExitUtil.exit(true).
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "Invalid license config: " + e.getMessage(), e);
                }
                SystemExitUtil.exit(true);
            }
        }

    }

    /**
     * Config the special settings by invoking this interface,If we want to generate the corresponding
     * LicenseFileConfig by Config object, we must use builder methods like productVersion , melnetixEdition, melneTixName and filePath()
     * to create the final LicenseFileConfig object.
     * <p/>
     * Config the local settings, it can be used to generate the instance of LicenseFileConfig.
     *
     * @param productVersion the field productVersion of license will be replace by it.
     * @param filePath       specify the dat license file path for special product.
     * @param melnetixEdition specify the melnetixEdition of LicenseFileConfig
     * @param melneTixName    specify MelneTixName if necessary
     * @return LicenseFileConfig
     */
    public static LicenseConfig genConfig(String productVersion, String filePath, String melnetixEdition, String melneTixName) {
        return new LicenseFileConfig.Builder()
            .productVersion(productVersion)
            .melnetixEdition(melnetixEdition)
            .melneTixName(melneTixName)
            .filePath(filePath)
            .build();
    }

    /**
     * Config the special settings by invoking this interface,If we want to generate the corresponding
     * LicenseRemoteConfig by Config object, we must use builder methods like productVersion , melnetixEdition, ssl , licenseIps
     * and publicKey() to create the final LicenseRemoteConfig object.
     * <p/>
     * It can be used to generate the instance of LicenseRemoteConfig.
     *
     * @param ssl            remote ssl config
     * @param productVersion product version
     * @param licenseIps     license ip string
     * @param melnetixEdition web edition
     * @param publicKey      pki public key
     * @return LicenseRemoteConfig
     */
    public static LicenseConfig genConfig(LicenseRemoteConfig.Ssl ssl, String productVersion, String licenseIps, String melnetixEdition, String publicKey) {
        return new LicenseRemoteConfig.Builder()
            .licenseIps(licenseIps)
            .productVersion(productVersion)
            .melnetixEdition(melnetixEdition)
            .ssl(ssl)
            .publicKey(publicKey)
            .build();
    }

    /**
     * create file config from the system properties.
     *
     * @return LicenseFileConfig
     */
    private LicenseConfig createFileConfig() {
        // The product key is mandatory; edition and name are passed on even when empty.
        String productVersion = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.productKeyKey);

        // This RuntimeException escapes config(), which catches only InvalidKeyException.
        if (StringUtils.isEmpty(productVersion)) {
            throw new RuntimeException(
                "License  SDK system#properties " + LicenseConfigKeys.productKeyKey + " must be set");
        }

        String melnetixEdition = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.melneTixEditionKey);
        String melneTixName = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.tongtechNameKey);

        return genConfig(
            productVersion,
            LicenseConfigKeys.resolveProperty(LicenseConfigKeys.filePathKey),
            melnetixEdition, melneTixName);
    }

    /**
     * create remote config.
     *
     * @return LicenseRemoteConfig
     */
    private LicenseConfig createRemoteConfig() {
        String productVersion = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.productKeyKey);

        if (StringUtils.isEmpty(productVersion)) {
            throw new RuntimeException(
                "License  SDK system#properties " + LicenseConfigKeys.productKeyKey + " must be set");
        }

        String melnetixEdition = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.melneTixEditionKey);
        String licenseIps = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.licenseIpsKey);

        // Remote mode also requires the license IPs and the public key.
        if (StringUtils.isEmpty(licenseIps)) {
            throw new RuntimeException(
                "License  SDK system#properties " + LicenseConfigKeys.licenseIpsKey + " must be set");
        }

        String publicKey = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.publicKeyKey);
        if (StringUtils.isEmpty(publicKey)) {
            throw new RuntimeException(
                "License  SDK system#properties " + LicenseConfigKeys.publicKeyKey + " must be set");
        }
        LicenseRemoteConfig.Ssl ssl = null;
        String enabled = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.sslEnabledKey);
        String keyStore = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.keyStoreKey);
        String keyStorePass = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.keyStorePasswordKey);
        String keyStoreType = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.keyStoreTypeKey);
        String trustStore = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.trustStoreKey);
        String trustStorePass = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.trustStorePasswordKey);
        String trustStoreType = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.trustStoreTypeKey);

        // SSL is enabled only for "true", ignoring case. Otherwise ssl stays null and the store
        // properties are unused.
        if (StringUtils.isNotEmpty(enabled) && enabled.equalsIgnoreCase("true")) {
            ssl = new LicenseRemoteConfig.Ssl();
            ssl.setKeyStore(keyStore);
            ssl.setKeyStorePassword(keyStorePass);
            ssl.setKeyStoreType(keyStoreType);
            ssl.setTrustStore(trustStore);
            ssl.setTrustStorePassword(trustStorePass);
            ssl.setTrustStoreType(trustStoreType);
        }

        return genConfig(ssl, productVersion, licenseIps, melnetixEdition, publicKey);
    }

    @Override
    public void init() {
        // Lazy config reads system properties, so they must be set before init() if config() was
        // never called.
        if (licenseService == null) {
            this.config(null);
        }
        // When the service cannot check, no handler is attached and the service is not
        // initialised.
        if (licenseService.canCheck()) {
            licenseService.setHandler(validListener);
            licenseService.init();
        }
    }

    @Override
    public void start() {
        if (licenseService == null) {
            init();
        }
        // Validation runs before the service and the daemon workers start.
        validate(true);
        licenseService.start();
        startWorker();
    }

    /**
     * Destroy tasks and resources.
     */
    public void destroy() {
        if (licenseService == null) {
            return;
        }

        // Clears the singleton, so later getInstance() calls return a new, unconfigured provider.
        if (instance != null && instance.licenseService != null) {
            this.exit();
            DaemonRegistry.getInstance().stopAll();
            licenseService.clear();
            licenseService = null;
            instance = null;
            // Empty values make createFileConfig/createRemoteConfig fail with "must be set" until
            // the properties are set again.
            System.setProperty(LicenseConfigKeys.productKeyKey, "");
            System.setProperty(LicenseConfigKeys.melneTixEditionKey, "");
            System.setProperty(LicenseConfigKeys.licenseIpsKey, "");
            System.setProperty(LicenseConfigKeys.publicKeyKey, "");
            System.setProperty(LicenseConfigKeys.sslEnabledKey, "");
            System.setProperty(LicenseConfigKeys.keyStoreKey, "");
            System.setProperty(LicenseConfigKeys.keyStorePasswordKey, "");
            System.setProperty(LicenseConfigKeys.keyStoreTypeKey, "");
            System.setProperty(LicenseConfigKeys.trustStoreKey, "");
            System.setProperty(LicenseConfigKeys.trustStorePasswordKey, "");
            System.setProperty(LicenseConfigKeys.trustStoreTypeKey, "");
            System.setProperty(LicenseConfigKeys.tongtechNameKey, "");
            System.setProperty(LicenseConfigKeys.filePathKey, "");
        }
    }

    /**
     * decryptProductVersion.
     *
     * @param origin origin
     * @return a new config with the decoded name, version and edition
     */
    public LicenseConfig doDecryptProductVersion(LicenseConfig origin) {
        // Only these five fields are copied into a fresh config, so origin is left unchanged and
        // other fields are not carried over.
        LicenseConfig dest = new LicenseConfig();
        dest.setProductVersion(origin.getProductVersion());
        dest.setMelnetixEdition(origin.getMelnetixEdition());
        dest.setMelneTixName(origin.getMelneTixName());
        dest.setExtJson(origin.getExtJson());
        dest.setLicenseId(origin.getLicenseId());

        return doDecryptProductVersion(dest, origin.getProductVersion(), origin.getMelnetixEdition());
    }

    /**
     * decryptProductVersion.
     *
     * @param productVersion encoded product version
     * @param melnetixEdition edition
     * @return a new config with the decoded name, version and edition
     */
    public LicenseConfig doDecryptProductVersion(String productVersion, String melnetixEdition) {
        return doDecryptProductVersion(new LicenseConfig(), productVersion, melnetixEdition);
    }

    /**
     * Decodes the product version and edition and sets the resulting name, version and edition on the config.
     *
     * @param config         dest bean
     * @param productVersion encoded product version
     * @param melnetixEdition edition
     * @return the given config
     */
    public LicenseConfig doDecryptProductVersion(LicenseConfig config, String productVersion, String melnetixEdition) {
        // The decoded form is name_version[_edition]. For example "A_7.0_B" gives name A, version
        // 7.0 and edition B, while "A_7.0" gives edition "". Parts past the third are dropped.
        // With fewer than two parts, strs[1] throws ArrayIndexOutOfBoundsException.
        String decoded = ProductVersionCodec.decrypt(productVersion, melnetixEdition);
        String[] strs = decoded.split("_");
        String melneTixName = strs[0];
        String version = strs[1];
        String edition = "";
        if (strs.length >= 3) {
            edition = strs[2];
        }
        config.setMelneTixName(melneTixName);
        config.setProductVersion(version);
        config.setMelnetixEdition(edition);
        return config;
    }

    /**
     * load the files.
     *
     * @return true or false.
     */
    public boolean load() {
        // Calls only isValid(); validate() ignores the result.
        return licenseService.isValid();
    }

    /**
     * 试用版证书极限线程数
     *
     * @param limit target
     * @return the allowed number of threads
     */
    public int getLimitThreadsByLicense(int limit) {
        // A positive attempt count returns the limit unchanged, without reading the license.
        if (getLicenseService().getAttemptCount() > 0) {
            return limit;
        }

        int maxNumber = limit;
        TongTechLicense license = getLicense();
        // A "test" project caps threads at the smaller value. For example, allowed 10 and limit 50
        // gives 10. A null project name throws a NullPointerException at trim().
        if (license != null && "test".equalsIgnoreCase(license.getProjectName().trim())) {
            maxNumber = Math.min(license.getTestAllowedThreads(), limit);
        }
        return maxNumber;
    }

    public boolean isLimitThreadsByLicense() {
        // Requires a loaded license with a non-null project name.
        return "test".equalsIgnoreCase(getLicense().getProjectName().trim());
    }

    /**
     * Valid the remote service and local files.
     *
     * @param isWrite passed on to the license service and to the exit call
     * @return the license when valid, else null.
     */
    public TongTechLicense validate(boolean isWrite) {
        // Returns null both when the service cannot check and when validation fails.
        if (licenseService != null && licenseService.canCheck()) {
            if (licenseService != null) {
                if (licenseService.getLicense() == null) {
                    this.load();
                }
                boolean valid = licenseService.validate(isWrite);
                if (valid) {
                    return licenseService.getLicense();
                }
            } else {
                logger.severe("please init license provider");
                SystemExitUtil.exit(isWrite);
            }
        }
        return null;
    }

    /**
     * 获取License 对象
     *
     * @return the license, or null
     */
    public TongTechLicense getLicense() {
        // Unlike getLicenseInfo(), this calls SystemExitUtil.exit() when the provider is not
        // configured.
        if (licenseService != null) {
            return licenseService.getLicense();
        } else {
            logger.severe("please init license provider");
            SystemExitUtil.exit();
        }
        return null;
    }

    public String getLicenseId() {
        // Non-remote modes return this fixed text, not null.
        if (licenseService instanceof RemoteLicenseService) {
            return licenseService.getLicenseKey();
        } else {
            return "only support for remote mode.";
        }
    }

    public TongTechLicense getLicenseInfo() {
        // This variant returns null instead of exiting when the provider is not configured.
        if (licenseService != null) {
            return licenseService.getLicense();
        } else {
            return null;
        }
    }

    /**
     * print license in console.
     */
    public void printLicense() {
        if (getLicense() != null) {
            //@formatter:off
            logger.info("\n----------------License dat information------------------" + "\n"
                + formatLine("Consumer_Name:", getLicense().getCustomerName())
                + formatLine("Project_Name:", getLicense().getProjectName())
                + formatLine("Product_Name:", getLicense().getMelneTixName())
                + formatLine("Edition:", getLicense().getMelneTixEdition())
                + formatLine("Version:", getLicense().getMelneTixVersion())
                + formatLine("Expiry_Date:", getLicense().getEndDate())
                + formatLine("Max_Number:", getLicense().getMaxNumber())
                + "----------------License dat information------------------");
            //@formatter:on
        }
    }

    private String formatLine(String key, String value) {
        // A null or empty value drops the whole line, so only set fields are listed.
        if (value != null && value.length() != 0) {
            return key + "\t" + value + "\n";
        } else {
            return "";
        }
    }

    /**
     * Releases the resources of the remote license service.
     */
    public void exit() {
        if (licenseService instanceof RemoteLicenseService) {
            ((RemoteLicenseService) licenseService).releaseResources();
        }
    }

    /**
     * Find a instance of AbstractLicense.
     *
     * @return AbstractLicense.
     */
    public AbstractLicense getLicenseService() {
        // The lazy init() here may run config(null) and read system properties.
        if (licenseService == null) {
            init();
        }
        return licenseService;
    }

    public void addLicenseChangeListener(LicenseChangeListener listener) {
        listeners.add(listener);
    }

    public void setLicenseValidListener(LicenseResultHandler licenseValidListener) {
        this.validListener = licenseValidListener;
    }

    protected void startWorker() {
        // Daemons start unless a configured service reports that it cannot check; a null service
        // does not prevent the start.
        if (licenseService != null && !licenseService.canCheck()) {
            return;
        }
        DaemonControl.startAll();
    }

    static protected void registerDynamicLoadingListener(DynamicLoadingListener listener) {
        DaemonControl.addListener(listener);
    }
}
