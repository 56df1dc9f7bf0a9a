/*
 * Loads a license from the classpath or the file system and parses it with the configured mode.
 * loadLicense picks the source from the form of the path. openClasspathStream or findFile locates
 * it, and parseStream or parseFile hands it to LicenseDataParseTools. The parsed result is stored
 * in the license field, which warnIfNotLoaded reads, so the field must be assigned before that
 * check. Call setMode before loading, because both parse paths pass getMode() to the parser.
 */
package com.melnetix.commons.license.local;

import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.decoer.LicenseDataParseTools;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

public class LicenseFileLoader {
    private static final Logger logger = Logger.getLogger(LicenseFileLoader.class.getName());

    private String mode = "";

    private TongTechLicense license = null;

    public TongTechLicense loadLicense(String filePath) {
        // With no path, the classpath resource license.dat is tried before ./license.dat in the
        // working directory; if neither is found, null is returned and the license field keeps
        // whatever it held before.
        if (filePath == null || filePath.length() == 0) {
            InputStream input = openClasspathStream("classpath:license.dat");
            if (input != null) {
                this.license = parseStream(input);
                warnIfNotLoaded("classpath:license.dat");
                return this.license;
            }
            File file = findFile("./license.dat");
            if (file == null) {
                logger.severe("License file path can not be empty");
                return null;
            }
            this.license = parseFile(file);
            warnIfNotLoaded(file.getAbsolutePath());
            return this.license;
        }
        // The prefix test ignores case, so "CLASSPATH:lic.dat" is also read from the classpath;
        // any other string is treated as a file path.
        if (filePath.toLowerCase().startsWith("classpath:")) {
            InputStream inputStream = openClasspathStream(filePath);
            if (inputStream == null) {
                warnIfMissing(null, filePath);
                return null;
            }
            this.license = parseStream(inputStream);
            warnIfNotLoaded(filePath);
            return this.license;
        } else {
            File file = findFile(filePath);
            if (file == null) {
                warnIfMissing(null, filePath);
                return null;
            }
            this.license = parseFile(file);
            warnIfNotLoaded(file.getAbsolutePath());
            return this.license;
        }
    }

    private void warnIfMissing(Object target, String filePath) {
        if (target == null) {
            logger.severe("License file [" + filePath + "] is not exist");
        }
    }

    private void warnIfNotLoaded(String filePath) {
        if (this.license == null) {
            logger.severe("License file [" + filePath + "] can't load success");
        }
    }

    private InputStream openClasspathStream(String filePath) {
        if (filePath.contains(":")) {
            // Only the text between the first and second colon is kept, so "classpath:license.dat"
            // becomes "license.dat", then "/license.dat"; the leading slash makes
            // getResourceAsStream resolve from the classpath root instead of the package of
            // LocalLicenseService.
            String classPath = filePath.split(":")[1];
            if (!classPath.contains("\\")) {
                classPath = "/" + classPath;
            }
            return LocalLicenseService.class.getResourceAsStream(classPath);
        }
        return null;
    }

    private TongTechLicense parseStream(InputStream in) {
        return LicenseDataParseTools.transform(LicenseDataParseTools.parse(in), this.getMode());
    }

    private File findFile(String filePath) {
        File file = new File(filePath);
        // Directories and unreadable files are rejected, so callers get null rather than a parse
        // failure.
        if (file.exists() && file.canRead() && file.isFile()) {
            return file;
        }
        return null;
    }

    private TongTechLicense parseFile(File file) {
        return LicenseDataParseTools.transform(LicenseDataParseTools.parse(file), this.getMode());
    }

    /**
     * The mode value is what gets passed to the parser as the product abbreviation. It defaults to
     * an empty string.
     */
    public String getMode() {
        return this.mode;
    }

    public void setMode(String mode) {
        // A null mode is ignored and the previous value, initially empty, stays.
        if (mode == null) {
            return;
        }
        this.mode = mode;
    }
}
