/*
 * Static helpers that walk every network interface on this machine and filter its addresses by IP
 * family. getAllInetAddresses does the walk, and each other method calls it again. Nothing is
 * cached, so every result reflects the interfaces present at the time of the call, and a lookup
 * failure surfaces as a RuntimeException from any of them.
 */
package com.rsa.ims.instrumentation;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class NetAddrUtils {

    public static final String IPv4_ANY_LOCAL_ADDRESS  =  "0.0.0.0";
    public static final String IPv6_ANY_LOCAL_ADDRESS  =  "::";
    public static final String IPv4_LOOPBACK_ADDRESS  =  "127.0.0.1";
    public static final String IPv6_LOOPBACK_ADDRESS  =  "::1";

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private NetAddrUtils() {
    }

    public static boolean isIPv4Available() {


        for (InetAddress addr : getAllInetAddresses()) {
            if (addr instanceof Inet4Address) {
                return true;
            }
        }

        return false;
    }

    /**
     * Like the IPv4 check, this counts loopback and wildcard IPv6 addresses, so ::1 alone is
     * enough to return true.
     */
    public static boolean isIPv6Available() {

        for (InetAddress addr : getAllInetAddresses()) {
            if (addr instanceof Inet6Address) {
                return true;
            }
        }

        return false;
    }

    /**
     * Return all IPv6 non-loopback, non-wildcard addresses on this machine.
     */
    public static List<Inet6Address> findIPv6LocalHostAddresses() {

        List<Inet6Address> inet6AddressList = new ArrayList<Inet6Address>();

        for (InetAddress addr : getAllInetAddresses()) {
            if (addr instanceof Inet6Address) {
                if (!(addr.isLoopbackAddress() || addr.isAnyLocalAddress() )) {
                    inet6AddressList.add((Inet6Address)addr);
                }
            }
        }

        return inet6AddressList;
    }

    /**
     * IPv4 counterpart of the IPv6 finder above: it drops loopback and wildcard addresses and
     * returns an empty list when none remain.
     */
    public static List<Inet4Address> findIPv4LocalHostAddresses() {

        List<Inet4Address> inet4AddressList = new ArrayList<Inet4Address>();

        for (InetAddress addr : getAllInetAddresses()) {
            if (addr instanceof Inet4Address) {
                if (!(addr.isLoopbackAddress() || addr.isAnyLocalAddress() )) {
                    inet4AddressList.add((Inet4Address)addr);
                }
            }
        }

        return inet4AddressList;
    }


    public static List<InetAddress> getAllInetAddresses() {

        List<InetAddress> allAddresses = new ArrayList<InetAddress>();

        Enumeration<NetworkInterface> all = null;
        try {
            all = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            // The checked SocketException is wrapped unchecked, so callers of the availability
            // checks and finders get a RuntimeException rather than a false or empty result.
            throw new RuntimeException(e);
        }


        // NetworkInterface.getNetworkInterfaces may return null when no interfaces are found, so
        // both branches return the same list, which stays empty in that case.
        if (all != null) {
            while (all.hasMoreElements()) {
                NetworkInterface ni = all.nextElement();

                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                // Guards each interface's address enumeration so an interface without addresses
                // adds nothing instead of failing the walk.
                if (addrs != null) {
                    while (addrs.hasMoreElements()) {
                        InetAddress addr = addrs.nextElement();
                        allAddresses.add(addr);
                    }
                }
            }
            return allAddresses;
        } else {
            return allAddresses;
        }
    }
}
