/*
 * Runs the license SDK from the command line in one of two modes. With "productKey" and a
 * name_version argument, it prints the product key the facade returns and stops. Otherwise it
 * registers a license change listener and a dynamic loading listener, both keyed "example". It
 * then calls validate, prints the license the facade reports, queries a thread limit, and finally
 * calls exit.
 */
import com.melnetix.commons.license.DynamicLoadingListener;
import com.melnetix.commons.license.LicenseChangeListener;
import com.melnetix.commons.license.LicenseProviderFacade;
import com.melnetix.commons.license.LicenseSDKProvider;
import com.melnetix.commons.license.bean.LicenseChangeMessage;
import com.melnetix.commons.license.bean.TongTechLicense;

/**
 * A product's part: settings come from -D options (server.melnetix.license.*).
 * <p>
 * {@code java -cp "target/classes:target/lib/*" example/LicenseExample.java} validates the licence;
 * {@code ... example/LicenseExample.java productKey NAME_VERSION EDITION} prints a product key.
 */
public class LicenseExample {

    public static void main(String[] args) {
        // The length check guarantees args[1] exists; a third argument is optional, and when it is
        // absent null goes in as the edition.
        if (args.length > 1 && "productKey".equals(args[0])) {
            System.out.println(LicenseProviderFacade.encryptProductVersion(args[1], args.length > 2 ? args[2] : null));
            return;
        }
        LicenseSDKProvider.addLicenseChangeListener(new LicenseChangeListener() {
            public boolean innerProcess(LicenseChangeMessage msg) {
                System.out.println("licence changed: " + msg.getId());
                return true;
            }

            public String getListenerKey() {
                return "example";
            }

            public void exec() {
                System.out.println("licence change applied");
            }
        });
        LicenseSDKProvider.registerDynamicLoadingListener(new DynamicLoadingListener() {
            public String getListenerKey() {
                // Listeners are kept by this key, so registering another one keyed "example" would
                // replace this one.
                return "example";
            }

            public void exec() {
                System.out.println("licence file reloaded");
            }
        });

        LicenseSDKProvider.validate();

        // The result may be null; the print below then shows "none", and the thread query is
        // skipped.
        TongTechLicense license = LicenseProviderFacade.getLicenseInfo();
        System.out.println("licence: " + (license == null ? "none" : license.getCustomerName() + ", "
                + license.getMelneTixName() + " " + license.getMelneTixVersion() + " " + license.getMelneTixEdition()
                + ", until " + license.getEndDate()));
        if (license != null) {
            // Passes 100 as the thread count to limit and prints whatever number the facade
            // allows.
            System.out.println("threads for a trial licence (of 100): " + LicenseProviderFacade.getLimitThreadsByLicense(100));
        }
        LicenseSDKProvider.exit();
    }
}
