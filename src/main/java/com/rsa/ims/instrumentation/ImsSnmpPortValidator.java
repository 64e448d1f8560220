package com.rsa.ims.instrumentation;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Validates if a given UDP port is available on ALL local network addresses of this machine,
 * including the wildcard addresses.
 *
 */
public class ImsSnmpPortValidator implements SnmpPortValidator {

    /**
     * Uses standard Java API to make this determination.
     *
     * @see com.rsa.ims.instrumentation.SnmpPortValidator#isUdpPortAvailableForAllLocalHostAddresses(int)
     */
    @Override
    public boolean isUdpPortAvailableForAllLocalHostAddresses(int port) {

        boolean portAvailable = true;

        // Stops at the first address where binding fails; an empty address list counts as
        // available.
        for (InetAddress localAddressToBind : getAddressesToCheck()) {
            if (!checkUdpPortUsingJavaApi(port, localAddressToBind)) {
                portAvailable = false;
                break;
            }
        }

        return portAvailable;
    }

    protected List<InetAddress> getAddressesToCheck() {
        // You can modify this method to account for your environment.

        ArrayList<InetAddress> all = new ArrayList<InetAddress>();

        // Check ALL the machine IP addresses
        all.addAll(NetAddrUtils.getAllInetAddresses());

        // Check the WILDCARD addresses
        all.add(getLocalWildcardIPv4Address());

        // The IPv6 wildcard is added only when some interface has an IPv6 address.
        if (NetAddrUtils.isIPv6Available()) {
            all.add(getLocalWildcardIPv6Address());
        }

        return all;
    }

    private InetAddress getLocalWildcardIPv4Address() {
        InetAddress addr = null;
        try {
            // A numeric literal is parsed without a name lookup, so this exception is not expected
            // in practice.
            addr = InetAddress.getByName("0.0.0.0");
        } catch (UnknownHostException e) {
            throw new RuntimeException("Failed to get InetAddress for 0.0.0.0", e);
        }
        return addr;
    }

    private InetAddress getLocalWildcardIPv6Address() {
        InetAddress addr = null;
        try {
            addr = InetAddress.getByName("::");
        } catch (UnknownHostException e) {
            throw new RuntimeException("Failed to get InetAddress for ::", e);
        }
        return addr;
    }


    protected boolean checkUdpPortUsingJavaApi(int port, InetAddress localAddrToBind) {
        boolean portAvailable = false;

        DatagramSocket s = null;

        try {
            // A successful bind proves the port is free on this address; the socket is closed
            // straight away.
            s = new DatagramSocket(port, localAddrToBind);
            portAvailable = true;
        } catch (Throwable e) {
            portAvailable = false;
        } finally {
            closeSocketQuietly(s);
        }

        return portAvailable;
    }

    private void closeSocketQuietly(DatagramSocket s) {
        if (s != null) {
            s.close();
        }
    }
}
