package com.vmware.vim.sso.replication.config.peer;

import java.net.InetSocketAddress;

/**
 * Interface for tracking notifications about peer addition or removal.
 */
public interface PeerLocationMaintainer
{
  /**
   * Reports a peer as reachable again or newly known.
   */
  public abstract void peerAdded(InetSocketAddress address);

  /**
   * Reports a peer as gone.
   */
  public abstract void peerRemoved(InetSocketAddress address);
}
