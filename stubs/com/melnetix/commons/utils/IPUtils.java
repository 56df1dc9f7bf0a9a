package com.melnetix.commons.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Stand-in for the commons utilities library: address checks and the local IPv4 addresses and
 * MAC addresses of this host.
 */
public class IPUtils {

    private static final Logger logger = Logger.getLogger(IPUtils.class.getName());

    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern HOST_NAME = Pattern.compile("[A-Za-z0-9.-]+");
    private static final Pattern DIGITS_ONLY = Pattern.compile("[\\d.]+");

    /**
     * True when every comma-separated entry is host[:port], optionally after "http://" or
     * "https://". The host is an IPv4 address or a host name, the port 1-65535.
     */
    public static boolean checkIPAddress(String address) {
        if (StringUtils.isEmpty(address)) {
            return false;
        }
        for (String entry : address.split(",", -1)) {
            if (!checkEntry(entry.trim())) {
                return false;
            }
        }
        return true;
    }

    private static boolean checkEntry(String entry) {
        if (StringUtils.startsWithIgnoreCase(entry, "http://")) {
            entry = entry.substring("http://".length());
        } else if (StringUtils.startsWithIgnoreCase(entry, "https://")) {
            entry = entry.substring("https://".length());
        }
        String host = entry;
        int colon = entry.indexOf(':');
        if (colon >= 0) {
            host = entry.substring(0, colon);
            if (!checkPort(entry.substring(colon + 1))) {
                return false;
            }
        }
        if (host.isEmpty()) {
            return false;
        }
        // All digits and dots: it has to be a valid IPv4 address, not a host name.
        if (DIGITS_ONLY.matcher(host).matches()) {
            return IPV4.matcher(host).matches();
        }
        return HOST_NAME.matcher(host).matches();
    }

    private static boolean checkPort(String port) {
        if (port.isEmpty() || port.length() > 5) {
            return false;
        }
        for (int i = 0; i < port.length(); i++) {
            if (!Character.isDigit(port.charAt(i))) {
                return false;
            }
        }
        int value = Integer.parseInt(port);
        return value >= 1 && value <= 65535;
    }

    /** IPv4 addresses of the interfaces that are up, loopback included; empty on failure. */
    public static List<String> getLocalIp() {
        List<String> ips = new ArrayList<String>();
        for (NetworkInterface ni : upInterfaces()) {
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                if (address instanceof Inet4Address) {
                    ips.add(address.getHostAddress());
                }
            }
        }
        return ips;
    }

    /** MAC addresses of the interfaces that are up, lower-case hex without separators. */
    public static List<String> getLocalMacs() {
        List<String> macs = new ArrayList<String>();
        for (NetworkInterface ni : upInterfaces()) {
            String mac = macOf(ni);
            if (!mac.isEmpty()) {
                macs.add(mac);
            }
        }
        return macs;
    }

    /**
     * True when the four dot-separated parts of the pattern each are "*" or equal the ip's
     * octet; false when the part counts differ.
     */
    public static boolean ipMatch(String pattern, String ip) {
        String[] patternParts = pattern.trim().split("\\.", -1);
        String[] ipParts = ip.trim().split("\\.", -1);
        if (patternParts.length != 4 || ipParts.length != 4) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            String part = patternParts[i].trim();
            if ("*".equals(part)) {
                continue;
            }
            try {
                if (Integer.parseInt(part) != Integer.parseInt(ipParts[i].trim())) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /** The IPv4 address as an unsigned 32-bit number. */
    public static long ipTolong(InetAddress address) {
        long result = 0;
        for (byte b : address.getAddress()) {
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }

    /** The network interfaces that are up; empty when they can't be listed. */
    static List<NetworkInterface> upInterfaces() {
        List<NetworkInterface> result = new ArrayList<NetworkInterface>();
        try {
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            if (all == null) {
                return result;
            }
            for (NetworkInterface ni : Collections.list(all)) {
                if (ni.isUp()) {
                    result.add(ni);
                }
            }
        } catch (SocketException e) {
            logger.log(Level.WARNING, "Cannot list the network interfaces", e);
        }
        return result;
    }

    /** The interface's MAC, lower-case hex without separators, or "" when it has none. */
    static String macOf(NetworkInterface ni) {
        byte[] hardware;
        try {
            hardware = ni.getHardwareAddress();
        } catch (SocketException e) {
            return "";
        }
        if (hardware == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : hardware) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
