/*
 * Runs the product's main in a child JVM with file mode chosen by system properties, then reads
 * the child's exit status and combined output to see whether validation ends the process. run puts
 * the -D options for the licence file and product key first, which runJava passes to the JVM ahead
 * of the main class, then adds the caller's options. The licence file holds one line of seeded
 * random bytes, so its content is the same on every run.
 */
package com.melnetix.commons.license;

import com.melnetix.commons.license.core.TestSupport;
import com.melnetix.commons.license.core.TestSupport.Run;
import com.melnetix.commons.license.utils.LicenseConfigKeys;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J1: file mode from settings, in a child JVM. No licence file can pass the key in K.
 */
public class FileModeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The product's part in the child JVM. */
    public static void main(String[] args) throws Exception {
        LicenseSDKProvider.validate();
        System.out.println("validate returned");
        // The sleep keeps the JVM alive after an asynchronous validate returns, so an exit status
        // of 1 has to come from the licence check and not from main finishing.
        Thread.sleep(30000);
    }

    private File licenseFile() throws Exception {
        byte[] block = new byte[128];
        // Seed 7 makes the 128 bytes identical on every run.
        new Random(7).nextBytes(block);
        File file = folder.newFile("license.dat");
        Files.write(file.toPath(), ("NEW_VERSION_LICENCE=" + Base64.getEncoder().encodeToString(block) + "\n").getBytes("UTF-8"));
        return file;
    }

    private Run run(String... options) throws Exception {
        // Two slots for the fixed options, then the caller's from index 2; each must start with
        // "-D", or runJava would hand it to main instead of the JVM.
        String[] args = new String[options.length + 2];
        args[0] = "-D" + LicenseConfigKeys.filePathKey + "=" + licenseFile();
        args[1] = "-D" + LicenseConfigKeys.productKeyKey + "=" + TestSupport.PRODUCT_KEY;
        System.arraycopy(options, 0, args, 2, options.length);
        return TestSupport.runJava(FileModeTest.class, args);
    }

    @Test
    public void aLicenceNotSignedForTheKeyEndsTheProcess() throws Exception {
        Run run = run();
        assertEquals(run.output, 1, run.status);
        assertTrue(run.output, run.output.contains("can't load success"));
        // In sync mode the process ends inside validate, so main never prints.
        assertTrue(run.output, !run.output.contains("validate returned"));
    }

    @Test
    public void asyncValidationReturnsAtOnceAndTheDaemonThreadEndsTheProcess() throws Exception {
        Run run = run("-D" + LicenseConfigKeys.isSyncKey + "=false");
        assertEquals(run.output, 1, run.status);
        // With async validation, validate prints before the check thread fails. If "validate
        // returned" were missing, indexOf would give -1 and this would still pass, hence the
        // contains check below.
        assertTrue(run.output, run.output.indexOf("validate returned") < run.output.indexOf("can't load success"));
        assertTrue(run.output, run.output.contains("validate returned"));
    }
}
