package com.melnetix.commons.license.core;

import com.melnetix.commons.license.LicenseProvider;
import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.utils.ProductVersionCodec;
import com.melnetix.commons.license.utils.cipher.MultiJDKBase64Util;
import com.melnetix.commons.license.validate2.LicenseResultHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: licences built behind the check, a recording result handler, free ports,
 * child JVMs and the licence-server stand-in.
 */
public final class TestSupport {

    /** The product key of MelneTix 7.0, edition Standard. */
    public static final String PRODUCT_KEY = ProductVersionCodec.encrypt("MelneTix_7.0", "Standard");

    private TestSupport() {
    }

    /** A licence for MelneTix 7.0 Standard, with no end date and no host bindings. */
    public static TongTechLicense license() {
        TongTechLicense license = new TongTechLicense();
        license.setCustomerName("ACME");
        license.setProjectName("prod");
        license.setMelneTixName("MelneTix");
        license.setMelneTixVersion("7.0");
        license.setMelneTixEdition("Standard");
        license.setCreateDate("2020-01-01");
        license.setEndDate("-1");
        return license;
    }

    /** Sets a licence on a service, as a loaded licence file or the licence server would. */
    public static void setLicense(AbstractLicense service, TongTechLicense license) {
        service.setLicense(license);
    }

    /** Configures the provider for file mode (without loading the file) and sets the licence on its service. */
    public static AbstractLicense fileMode(TongTechLicense license) {
        LicenseProvider.getInstance().config(LicenseProvider.genConfig(PRODUCT_KEY, "license.dat", null, null));
        AbstractLicense service = LicenseProvider.getInstance().getLicenseService();
        service.setLicense(license);
        return service;
    }

    /** A Base64 X.509 RSA public key, as a licence server hands out for its link. */
    public static String serverPublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return MultiJDKBase64Util.encode(generator.generateKeyPair().getPublic().getEncoded());
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Records the codes it is handed, and ends nothing. */
    public static class RecordingHandler extends LicenseResultHandler {
        public final List<String> calls = new ArrayList<String>();

        private void record(String hook, int code) {
            calls.add(hook + ":" + code);
        }

        public void doSuccess(int result, String msg) { record("success", result); }
        public void doNearExpired(int result, String msg) { record("nearExpired", result); }
        public void doExpiredLessBufDay(int result, String msg) { record("expiredLessBufDay", result); }
        public void doNetworkException(int result, String msg, boolean cached) { record("networkException", result); }
        public void doLicenseExpired(int result, String msg, boolean cached) { record("licenseExpired", result); }
        public void doInvalidPublicConfigException(int result, String msg, boolean cached) { record("invalidPublicConfig", result); }
        public void doInstanceMoreThanLimit(int result, String msg, boolean cached) { record("instanceMoreThanLimit", result); }
        public void doEditionNoMatch(int result, String msg, boolean cached) { record("editionNoMatch", result); }
    }

    /** Exit status and output (stdout and stderr) of a child JVM. */
    public static final class Run {
        public final int status;
        public final String output;

        Run(int status, String output) {
            this.status = status;
            this.output = output;
        }
    }

    private static ProcessBuilder java(String mainClass, String... args) {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        List<String> rest = new ArrayList<String>(Arrays.asList(args));
        while (!rest.isEmpty() && rest.get(0).startsWith("-D")) {
            command.add(rest.remove(0));
        }
        command.add(mainClass);
        command.addAll(rest);
        return new ProcessBuilder(command).redirectErrorStream(true);
    }

    /** Runs a main class in a child JVM; leading "-D" arguments are JVM options. */
    public static Run runJava(Class<?> mainClass, String... args) throws Exception {
        Process process = java(mainClass.getName(), args).start();
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
        }
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        return new Run(process.exitValue(), output.toString());
    }

    /** The licence-server stand-in, started on a free port of 127.0.0.1. */
    public static final class StandIn implements AutoCloseable {
        public final int port;
        public final String publicKey;
        private final Process process;

        public StandIn() throws Exception {
            port = freePort();
            process = java("com.melnetix.lc.LicenseServerStandIn", String.valueOf(port)).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            publicKey = reader.readLine();
            // the second line is printed once the server listens
            reader.readLine();
        }

        public String address() {
            return "127.0.0.1:" + port;
        }

        @Override
        public void close() {
            process.destroyForcibly();
        }
    }
}
