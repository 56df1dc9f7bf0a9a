package com.melnetix.commons.license;

import com.melnetix.commons.license.validate2.LicenseResultHandler;
import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.cfg.LicenseConfig;
import com.melnetix.commons.license.bean.cfg.LicenseRemoteConfig;
import com.melnetix.commons.license.remote.RemoteLicenseService;
import com.melnetix.commons.license.utils.ProductVersionCodec;

import java.util.logging.Logger;

/**
 * <p/>
 * Delegate for LicenseProvider.
 * <p/>
 * This is the LicenseProviderFacade of the Provider to encapsulate an interface for non-standard product use.
 * The interface will be called indirectly by the LicenseSDKProvider class.
 */
public class LicenseProviderFacade {

    /**
     * Logger.
     */
    private static final Logger logger = Logger.getLogger(LicenseProviderFacade.class.getName());

    /**
     * This interface is only used for non-specification products, please use it carefully.
     * <p/>
     * it would be called to config the license files.
     * it'll generate the final LicenseFileConfig
     * by LicenseConfig, it's also to init LicenseProvider.
     *
     * @param config
     *            LicenseConfig instance.
     */
    public static void config(LicenseConfig config) {
        // config() ignores repeat calls, so a second call with a different config has no effect
        // until destroy().
        LicenseProvider.getInstance().config(config);
        LicenseProvider.getInstance().init();
    }

    /**
     * Validate the license file.
     *
     * @return the license when valid, else null
     */
    public static TongTechLicense validate() {
        // Passes isWrite as true to the license service and to any exit call.
        return LicenseProvider.getInstance().validate(true);
    }

    /**
     * This interface is only used for non-specification products, please use it carefully.
     * <p/>
     * generate the config of LicenseFileConfig.
     * <p/>
     * Config the special settings by invoking this interface,If we want to generate the corresponding
     * LicenseFileConfig by Config object, we must use builder methods like productVersion , melnetixEdition, melneTixName and filePath()
     * to create the final LicenseFileConfig object.
     * <p/>
     * Config the local settings, it can be used to generate the instance of LicenseFileConfig.
     *
     * @param productVersion
     *            the field productVersion of license will be replace by it.
     * @param filePath
     *            specify the dat license file path for special product.
     * @param melnetixEdition
     *            specify the melnetixEdition of LicenseFileConfig
     * @param melneTixName
     *            specify MelneTixName if necessary
     * @return LicenseFileConfig
     */
    public static LicenseConfig genConfig(String productVersion, String filePath, String melnetixEdition, String melneTixName) {
        return LicenseProvider.genConfig(productVersion, filePath, melnetixEdition, melneTixName);
    }

    /**
     * This interface is only used for non-specification products, please use it carefully.
     *
     * @param ssl
     *            remote ssl config
     * @param productVersion
     *            product version
     * @param licenseIps
     *            license ip string
     * @param melnetixEdition
     *            web edition
     * @param publicKey
     *            pki public key
     * @return LicenseConfig
     */
    public static LicenseConfig genConfig(LicenseRemoteConfig.Ssl ssl, String productVersion, String licenseIps, String melnetixEdition,
        String publicKey) {
        return LicenseProvider.genConfig(ssl, productVersion, licenseIps, melnetixEdition, publicKey);
    }

    /**
     * Initializes and starts the license provider.
     */
    public static void startAll() {
        // init() runs first so the validation handler is attached before start() validates.
        // start() then skips its own init because the service exists.
        LicenseProvider.getInstance().init();
        LicenseProvider.getInstance().start();
    }

    /**
     * Call destroy to exit the verification service and release all tasks and objects.
     */
    public static void destroy() {
        LicenseProvider.getInstance().destroy();
    }

    /**
     * preValidate.
     *
     * @param productVersion
     *            encoded product version
     * @param licenseIps
     *            license ip string
     * @param ssl
     *            remote ssl config
     * @param melnetixEdition
     *            web edition
     * @param publicKey
     *            pki public key
     * @return TongTechLicense
     */
    public static TongTechLicense preValidate(String productVersion, String licenseIps, LicenseRemoteConfig.Ssl ssl,
        String melnetixEdition, String publicKey) {
        // Builds a standalone remote config and leaves the singleton's service untouched.
        LicenseConfig remoteConfig = new LicenseRemoteConfig.Builder().productVersion(productVersion)
            .melnetixEdition(melnetixEdition)
            .licenseIps(licenseIps)
            .ssl(ssl)
            .publicKey(publicKey)
            .build();
        // Decoding overwrites version, edition and name on this same config object before the cast
        // below.
        remoteConfig = LicenseProvider.getInstance().doDecryptProductVersion(remoteConfig,
            remoteConfig.getProductVersion(), remoteConfig.getMelnetixEdition());
        // This service is separate: it is not registered with the daemon task and receives no
        // listeners.
        RemoteLicenseService service = new RemoteLicenseService();
        service.configureRemote((LicenseRemoteConfig) remoteConfig);

        return service.preValidate();
    }

    /**
     * This interface is only used for non-specification products, please use it carefully.
     *
     * Destroys the license provider and releases its resources.
     */
    public static void exit() {
        // Same as destroy(), including clearing the license system properties.
        LicenseProvider.getInstance().destroy();
    }

    /**
     * encrypt product version + edition to string.
     *
     * @param productVersion product version
     * @param melnetixEdition edition
     * @return the encrypted string
     */
    public static String encryptProductVersion(String productVersion, String melnetixEdition) {
        return ProductVersionCodec.encrypt(productVersion, melnetixEdition);
    }

    /**
     * 获取限制的线程数
     */
    public static int getLimitThreadsByLicense(int defaultMax) {
        return LicenseProvider.getInstance().getLimitThreadsByLicense(defaultMax);
    }

    public static boolean isLimitThreadsByLicense() {
        // Requires a loaded license, as in LicenseProvider.isLimitThreadsByLicense().
        return LicenseProvider.getInstance().isLimitThreadsByLicense();
    }

    /**
     * start worker
     */
    public static void startWorker() {
        // Exposes the protected LicenseProvider.startWorker() through the shared package.
        LicenseProvider.getInstance().startWorker();
    }

    /**
     *  For license information
     * @return TongTechLicense
     */
    public static TongTechLicense getLicenseInfo(){
        return LicenseProvider.getInstance().getLicenseInfo();
    }

    /**
     * Registers a dynamic loading listener.
     *
     * @param listener the listener
     */
    @Deprecated
    public static void registerDynamicLoadingListener(DynamicLoadingListener listener) {
        LicenseProvider.registerDynamicLoadingListener(listener);
    }

    /**
     * This interface is only used for non-specification products, please use it carefully.
     *
     * Add a listener for license changes.
     *
     * @param listener LicenseChangeListener Callback interface instance.
     */
    public static void addLicenseChangeListener(LicenseChangeListener listener) {
        LicenseProvider.getInstance().addLicenseChangeListener(listener);
    }

    /**
     * This interface is only used for non-specification products, please use it carefully.
     * <p>
     * Add a listener for license valid error.
     *
     * @param handler LicenseResultHandler Abstract class instance
     */
    public static void setLicenseValidListener(LicenseResultHandler handler) {
        LicenseProvider.getInstance().setLicenseValidListener(handler);
    }
}
