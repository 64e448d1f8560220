/*
 * Probes whether a local TCP or UDP port can be bound by opening a socket on it and closing it
 * again at once. A BindException means the port is taken and yields false; any other I/O error is
 * rethrown as a SystemException.
 */
package com.rsa.ims.common.validation.impl;

import com.rsa.common.SystemException;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.ServerSocket;

public class PortValidator {

  public static boolean isTCPPortAvailable(int binaryPort) {
    ServerSocket ss = null;
    try {
      // Binding succeeds only if no other socket holds the port; the finally block closes the
      // socket before the true result reaches the caller.
      ss = new ServerSocket(binaryPort);
      ss.setReuseAddress(true);
      return true;
    } catch (BindException be) {
      // could not bind to specified port, so port is not available
    } catch (IOException e) {
      throw new SystemException("Unable to check given port :" + binaryPort + " " + e.getMessage(), e);
    } finally {
      closeScokets(ss);
    }
    return false;
  }

  public static boolean isUDPPortAvailable(int binaryPort) {
    DatagramSocket ds = null;
    try {
      ds = new DatagramSocket(binaryPort);
      ds.setReuseAddress(true);
    } catch (BindException be) {
      return false;
    } catch (IOException e) {
      throw new SystemException("Unable to check given port :" + binaryPort + " " + e.getMessage(), e);
    } finally {
      if (ds != null) {
        ds.close();
      }
    }
    return true;
  }

  /**
   * An IOException on close is swallowed so it does not replace the probe result.
   */
  private static void closeScokets(ServerSocket ss) {
    if (ss != null) {
      try {
        ss.close();
      } catch (IOException e) {
        // do not care much if we cannot close our sockets
      }
    }
  }
}
