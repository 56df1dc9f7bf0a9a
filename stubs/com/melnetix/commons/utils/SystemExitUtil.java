package com.melnetix.commons.utils;

import java.util.logging.Logger;

/**
 * Stand-in for the commons utilities library: ends the JVM when a licence check fails.
 */
public class SystemExitUtil {

    private static final Logger logger = Logger.getLogger(SystemExitUtil.class.getName());

    /** Logs a severe line and calls System.exit(1). */
    public static void exit() {
        logger.severe("License check failed, the process exits");
        System.exit(1);
    }

    /** Same as exit(), but only when the flag is true. */
    public static void exit(boolean exit) {
        if (exit) {
            exit();
        }
    }
}
