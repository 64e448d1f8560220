/*
 * Stand-in for com.vmware.vim.vmomi.server.common.TcpBindingInfo of the web-service framework (not
 * to be had): a request that came over TCP, with the caller's address.
 */
package com.vmware.vim.vmomi.server.common;

import java.net.InetSocketAddress;

public class TcpBindingInfo implements BindingInfo {
   private final InetSocketAddress peerAddress;

   public TcpBindingInfo(InetSocketAddress peerAddress) {
      this.peerAddress = peerAddress;
   }

   public InetSocketAddress getPeerAddress() {
      return peerAddress;
   }
}
