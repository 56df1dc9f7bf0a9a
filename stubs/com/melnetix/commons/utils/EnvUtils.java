package com.melnetix.commons.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Stand-in for the commons utilities library: the main IPv4 address of this host and the MAC
 * of the interface that carries it.
 */
public class EnvUtils {

    /** First non-loopback IPv4 address of an up interface, else the loopback address. */
    public static String getIpAddressWithHighPriority() {
        NetworkInterface ni = primaryInterface();
        if (ni != null) {
            return firstIpv4(ni).getHostAddress();
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    /** MAC of the interface chosen by getIpAddressWithHighPriority(); "" when none. */
    public static String getMacAddressWithHighPriority() {
        NetworkInterface ni = primaryInterface();
        return ni == null ? "" : IPUtils.macOf(ni);
    }

    private static NetworkInterface primaryInterface() {
        for (NetworkInterface ni : IPUtils.upInterfaces()) {
            if (firstIpv4(ni) != null) {
                return ni;
            }
        }
        return null;
    }

    private static InetAddress firstIpv4(NetworkInterface ni) {
        for (InetAddress address : Collections.list(ni.getInetAddresses())) {
            if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                return address;
            }
        }
        return null;
    }
}
