/*
 * Rewrites a provider URL so that it points only at this machine. localHostsSet gathers every
 * address of every network interface. convertUrlToLocalhost splits the URL's comma-separated host
 * list, parses each entry with HostAndPort and keeps the entries whose address is in that set. The
 * rebuilt URL lists the kept addresses with their ports; when none match, it falls back to the
 * local host address. An entry without a port gets the last positive port seen anywhere in the
 * URL.
 */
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

public class ToLocalhostUtil
{
  public static Set<InetAddress> localHostsSet()
  {
    // A set, so an address reported by more than one interface appears once.
    Set resultSet = new HashSet();
    try
    {
      Enumeration nicEnumeration = NetworkInterface
        .getNetworkInterfaces();
      NetworkInterface nic;
      Enumeration nicAddresses;
      while (nicEnumeration.hasMoreElements()) {
        nic = (NetworkInterface)nicEnumeration.nextElement();

        nicAddresses = nic.getInetAddresses();
        while (nicAddresses.hasMoreElements())
          resultSet.add((InetAddress)nicAddresses.nextElement());
      }
    }
    catch (SocketException se)
    {
      String errString = 
        "SocketException thrown attempting to get current machine IP address via NetworkInterface.getNetworkInterfaces() " + 
        se.getMessage();

      SystemException newSE = new SystemException(errString, se);
      // The method declares no exceptions, so SystemException is unchecked and reaches the caller
      // directly.
      throw newSE;
    }
    return resultSet;
  }

  public static String convertUrlToLocalhost(String url, Set<InetAddress> localHostsSet) throws SystemException
  {
    int port = 0;

    // A null or blank URL gives null rather than an exception.
    if ((url == null) || (url.trim().length() == 0)) {
      return null;
    }
    // Only one trailing slash is removed.
    if (url.charAt(url.length() - 1) == '/') {
      url = url.substring(0, url.length() - 1);
    }
    int index = url.indexOf("://");
    if (index <= 0) {
      throw new SystemException(
        "No protocol specified in provider '" + url + "'");
    }
    String protocol = url.substring(0, index);

    String tempHostString = url.substring(index + 3, url.length());
    String[] hosts = tempHostString.split(",");

    HashSet tempHosts = new HashSet();

    for (String hostStr : hosts) {
      HostAndPort hp = new HostAndPort(hostStr);
      if (hp.isInLocalList(localHostsSet)) {
        tempHosts.add(hp);
      }
      // Every entry that has a port overwrites this one, so the last positive port wins: 2809 in
      // the example.
      if (hp.getPort() > 0) {
        port = hp.getPort();
      }
    }
    if (port == 0) {
      throw new SystemException(
        "Unable to resolve port for ToLocalhostUtil using " + url);
    }
    if ((protocol == null) || (protocol.length() == 0)) {
      throw new SystemException(
        "Unable to resolve protocol for ToLocalhostUtil using " + url);
    }
    StringBuilder tempUrl = new StringBuilder();

    // Kept hosts come out in HashSet order, not in input order.
    if (tempHosts.size() > 0) {
      boolean first = true;
      tempUrl.append(protocol);
      tempUrl.append("://");
      for (HostAndPort hp : (Set<HostAndPort>)tempHosts) {
        if (!first) {
          tempUrl.append(",");
        }
        // IPv6 literals are bracketed so that their colons are not read as the port separator.
        if ((hp.getAddress() instanceof Inet6Address)) {
          tempUrl.append("[");
          tempUrl.append(hp.getAddress().getHostAddress());
          tempUrl.append("]");
        } else {
          tempUrl.append(hp.getAddress().getHostAddress());
        }
        tempUrl.append(":");
        if (hp.getPort() > 0)
          tempUrl.append(hp.getPort());
        else {
          tempUrl.append(port);
        }
        first = false;
      }
    } else {
      // No entry is local, so the URL points at InetAddress.getLocalHost with the fallback port.
      tempUrl.append(protocol);
      tempUrl.append("://");
      try
      {
        tempUrl.append(InetAddress.getLocalHost().getHostAddress());
      } catch (UnknownHostException uhe) {
        throw new SystemException(
          "Unable to resolve localhost using InetAddresss in ToLocalhostUtil. " + 
          uhe.getMessage(), uhe);
      }

      tempUrl.append(":");
      tempUrl.append(port);

    }

    return tempUrl.toString();
  }

  /**
   * Parses one host entry written as host, host:port, [v6] or [v6]:port.
   */
  private static final class HostAndPort
  {
    private InetAddress address = null;

    private int port = 0;

    public HostAndPort(String hostStr)
    {
      String sPort = null; String sAddress = null;
      String raw = hostStr.trim();
      // Example "[::1]:9000": "]:" sits at index 4, so sPort is "9000" and sAddress is "[::1]".
      int portIndex = raw.lastIndexOf("]:");
      int nonPortIndex = raw.lastIndexOf(":");
      // True only for a bare bracketed literal such as "[::1]", whose last colon is part of the
      // address.
      boolean ipv6 = (raw.lastIndexOf("]") == raw.length() - 1) && (raw.indexOf("[") == 0);

      if (portIndex > 0) {
        sPort = raw.substring(portIndex + 2);
        sAddress = raw.substring(0, portIndex + 1);
      } else if ((nonPortIndex > 0) && (!ipv6)) {
        sPort = raw.substring(nonPortIndex + 1);
        sAddress = raw.substring(0, nonPortIndex);
      } else {
        // No port, so port stays 0 and the caller supplies the fallback.
        sAddress = raw;
      }

      // A non-numeric or non-positive port, as in "host:abc", leaves port at 0.
      if (validPort(sPort)) this.port = Integer.parseInt(sPort);
      try
      {
        // May perform a DNS lookup; an unresolvable host becomes an unchecked SystemException.
        this.address = InetAddress.getByName(sAddress);
      } catch (UnknownHostException uhe) {
        throw new SystemException("Unable to parse host '" + sAddress + 
          "'", uhe);
      }
    }

    public InetAddress getAddress() {
      return this.address;
    }

    public int getPort() {
      return this.port;
    }

    public boolean isInLocalList(Set<InetAddress> localHostsSet)
    {
      return (this.address != null) && (localHostsSet != null) && 
        (localHostsSet.contains(this.address));
    }

    private boolean validPort(String port) {
      int portAsInt = -1;
      try {
        // parseInt(null) also throws NumberFormatException, so a missing port gives -1 and false.
        portAsInt = Integer.parseInt(port);
      }
      catch (NumberFormatException e)
      {
      }
      return portAsInt > 0;
    }
  }
}
