/*
 * Gives the list of peer socket addresses currently known.
 */
package com.vmware.vim.sso.replication.config.peer;

import java.net.InetSocketAddress;
import java.util.List;

public interface PeerLocationProvider
{
  public abstract List<InetSocketAddress> getKnownPeers();
}
