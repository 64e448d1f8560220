package com.rsa.command;

import com.rsa.common.SystemException;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility class to build a provider URL that refers only to the local machine.
 * Hosts of a provider URL that belong to the local machine are kept; if none
 * of them does, the address returned by InetAddress#getLocalHost() is used.
 */
public class ToLocalhostUtil {

    /**
     * Return the set of local host interfaces.
     * @return a localAddressList set of InetAddress objects representing the local machine host interfaces
     */
    public static Set<InetAddress> localHostsSet() {
        // A HashSet is used so that an address reported by several interfaces appears once, and
        // membership tests stay constant time.
        final Set<InetAddress>  localAddressList = new HashSet<InetAddress>();

        try {
            // The enumeration covers every interface, including loopback and interfaces that are
            // down, so their addresses count as local too.
            final Enumeration<NetworkInterface> locals = NetworkInterface.getNetworkInterfaces();

            while (locals.hasMoreElements()) {
                final NetworkInterface inter = locals.nextElement();

                for (Enumeration<InetAddress> e = inter.getInetAddresses(); e.hasMoreElements();) {
                    localAddressList.add(e.nextElement());
                }
            }
        } catch (SocketException e) {
            // The checked SocketException is rethrown as the unchecked SystemException, so callers
            // see no checked exception here.
            throw new SystemException("SocketException thrown attempting to get current machine IP address via NetworkInterface.getNetworkInterfaces() " + e.getMessage(), e);
        }

        // An empty set is possible; with it, convertUrlToLocalhost finds no local host and falls
        // back to InetAddress#getLocalHost().
        return localAddressList;
    }

    /**
     * Converts a provider URL (format: PROTOCOL://host1,host2:PORT1,host3...) to a
     * URL that lists only those hosts which are addresses of the local machine,
     * IPv6 addresses being surrounded by [addr]. Hosts without a port get the last
     * port found in the list. If no host is local, the local host IP address is
     * used instead.
     * @param provider the String URL of the provider, of the form
     * PROTOCOL://host1,host2:PORT1,host3
     * @param localHostSet the addresses of the local machine
     * @return A string representing the URL with local machine addresses only,
     * or null if the provider is null or blank.
     * @throws SystemException if the URL cannot be converted
     */
    public static String convertUrlToLocalhost(final String provider, final Set<InetAddress>  localHostSet)
    throws SystemException {
        String psm=null;
        int port=0;

        if (provider==null || provider.trim().length()==0) 
            return null;

        String url = provider;

        // One trailing slash is dropped so it does not end up in the last host's port text; a
        // second slash would stay.
        if(url.charAt(url.length()-1)=='/'){
            url = url.substring(0, url.length()-1);
        }

        int hop=url.indexOf("://");

        // A result of 0 means the string starts with "://" and has an empty protocol, so it is
        // rejected just like a missing separator.
        if(hop<=0)
            throw new SystemException("No protocol specified in provider '"+url+"'");

        psm = url.substring(0, hop);
        String hostList = url.substring(hop+3, url.length());

        // Each entry is resolved right away, so one unresolvable host fails the whole conversion
        // even if other hosts are local.
        String[] comp = hostList.split(",");

        Set<HostAndPort> providerLocalHosts = new HashSet<HostAndPort>();

        for(String str:comp){
            HostAndPort hap=new HostAndPort(str);

            if ( hap.isInLocalList(localHostSet) ) {
                // Entries go into a HashSet, so the output order is not the input order and is not
                // stable.
                providerLocalHosts.add(hap);
            }

            // The last positive port in the list wins. For example, "a:1,b,c:3" gives port 3,
            // which is then used for b.
            if(hap.getPort()>0)
                port = hap.getPort();
        }

        if(port==0)
            throw new SystemException("Unable to resolve port for ToLocalhostUtil using "+url);

        // psm cannot be empty at this point because hop is greater than 0, so this check never
        // fires.
        if(psm==null || psm.length()==0)
            throw new SystemException("Unable to resolve protocol for ToLocalhostUtil using "+url);

        StringBuilder localUrl=new StringBuilder();        

        if ( providerLocalHosts.size() > 0 ) {
            boolean firstLoop = true;
            localUrl.append(psm);
            localUrl.append("://");            
            for (HostAndPort h : providerLocalHosts) {
                if (!firstLoop) {
                    localUrl.append(",");
                }
                // IPv6 addresses are wrapped in brackets so that the final ":port" can be told
                // apart from the colons inside the address.
                if(h.getAddress() instanceof Inet6Address) {
                    localUrl.append("[")
                            .append(h.getAddress().getHostAddress())
                            .append("]");
                }
                else {
                    localUrl.append(h.getAddress().getHostAddress());
                }
                localUrl.append(":");
                // A host written without its own port gets the last port found in the list, not
                // the port of the entry after it.
                if ( h.getPort() > 0 ) {
                    localUrl.append(h.getPort());
                }
                else {
                    localUrl.append(port);
                }

                firstLoop = false;
            }
        }
        else {
            localUrl.append(psm);
            localUrl.append("://");             
            try {
                // The fallback uses the address InetAddress#getLocalHost() reports, which may be a
                // loopback address depending on the host's name setup.
                localUrl.append(InetAddress.getLocalHost().getHostAddress());
            } catch (UnknownHostException e) {
                throw new SystemException("Unable to resolve localhost using InetAddresss in ToLocalhostUtil. "+e.getMessage(),e);
            }
            localUrl.append(":");
            localUrl.append(port);
        }

        return localUrl.toString();
    }

    /**
     * Parsed form of one host entry in the list. The host name is resolved when the object is
     * constructed, and the port stays 0 when it is missing or not a positive number.
     */
    private static final class HostAndPort {
        private InetAddress address = null;
        private int port = 0;

        public HostAndPort(String hostIpAndPort) {

            String portStr = null;
            String hostStr = null;
            final int ip6Port;
            final int ip4Port;
            final boolean isIp6Address;

            hostIpAndPort = hostIpAndPort.trim();
            // For "[::1]:80" this is 4, so the port is "80" and the host is "[::1]", brackets
            // included.
            ip6Port = hostIpAndPort.lastIndexOf("]:");
            ip4Port = hostIpAndPort.lastIndexOf(":");
            // A fully bracketed entry such as "[::1]" has colons but no port, so the IPv4 branch
            // must not split it.
            isIp6Address = ( hostIpAndPort.lastIndexOf("]") == hostIpAndPort.length() - 1 )
                           && hostIpAndPort.indexOf("[") == 0;


            if ( ip6Port > 0 ) {
                portStr = hostIpAndPort.substring(ip6Port+2);
                hostStr = hostIpAndPort.substring(0,ip6Port+1);
            }
            else if ( ip4Port > 0 && !isIp6Address ) {
                portStr = hostIpAndPort.substring(ip4Port+1);
                hostStr = hostIpAndPort.substring(0,ip4Port);
            }
            else {
                hostStr = hostIpAndPort;
            }

            // validPort rejects null, non-numeric and non-positive text, so port stays 0 in those
            // cases.
            if (validPort(portStr)) port = Integer.parseInt(portStr);

            try {
                // getByName may do a DNS lookup. An empty host string resolves to a loopback
                // address instead of failing.
                address = InetAddress.getByName(hostStr);
            } catch (UnknownHostException e) {
                throw new SystemException("Unable to parse host '"+hostStr+"'",e);
            }
        }

        public InetAddress getAddress() {
            return address;
        }

        public int getPort() {
            return port;
        }

        public boolean isInLocalList( Set<InetAddress> localHostSet ) {

            // The set is compared by InetAddress equality, which means the same address, not the
            // same host name.
            if ( address != null 
                    && localHostSet != null
                    && localHostSet.contains(address) ) {
                return true;
            }

            return false;
        }

        private boolean validPort(final String newPort) {

            int portVal = -1;

            try {
                portVal = Integer.parseInt(newPort);
            }
            catch (NumberFormatException nfe){
                // purposely ignore the exception
            }

            // Anything above 65535 is still accepted here as long as it is positive.
            if (portVal > 0)
                return true;

            return false;
        }
    }

}
