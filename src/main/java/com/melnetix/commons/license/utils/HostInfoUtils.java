/*
 * Looks up host details (IP, MAC, host name and CPU count) as strings. When a lookup fails, it
 * logs a warning and returns a fallback instead of throwing.
 */
package com.melnetix.commons.license.utils;

import com.melnetix.commons.utils.EnvUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HostInfoUtils {
    private static final Logger logger = Logger.getLogger(HostInfoUtils.class.getName());

    public static String getIpAddress() {
        String ip = null;

        try {
            ip = EnvUtils.getIpAddressWithHighPriority();
        } catch (Exception e) {
            logger.warning("getIp failed by " + e.getMessage());
        }

        return ip;
    }

    public static String getMacAddress() {
        String mac = "";

        try {
        	mac = EnvUtils.getMacAddressWithHighPriority();
            // Guarding with isLoggable skips building the message string when FINER is off.
            if (logger.isLoggable(Level.FINER)){
            	logger.finer("mac : " + mac);
            }
            return mac;
        } catch (Exception e) {
        	logger.warning("getMac failed by " + e);
        }

        // On failure the MAC falls back to an empty string, whereas the IP, host name and core
        // count fall back to null.
        return mac;
    }

    public static String getHostName() {
        String hostName = null;

        try {
            hostName = InetAddress.getLocalHost().getHostName();
            if (logger.isLoggable(Level.FINER)){
            	logger.finer("hostName : " + hostName);
            }
        } catch (UnknownHostException e) {
            // An unresolvable local host yields the literal "unknown" without logging, unlike
            // other failures, which log and return null.
            return "unknown";
        } catch (Exception e) {
            logger.warning("getHostName failed by " + e.getMessage());
        }

        return hostName;
    }

    public static String getCoreCount() {
        String cores = null;

        try {
            // availableProcessors is turned into decimal text, so 8 becomes "8".
            cores = Runtime.getRuntime().availableProcessors() + "";
            if (logger.isLoggable(Level.FINER)){
            	logger.finer("cores : " + cores);
            }
        } catch (Exception e) {
            logger.warning("getCores failed by " + e.getMessage());
        }

        return cores;
    }

}
