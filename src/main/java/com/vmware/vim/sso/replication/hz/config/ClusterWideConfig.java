package com.vmware.vim.sso.replication.hz.config;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

/**
 * The settings every node of the cluster must share: the Hazelcast group credentials, the salt and
 * password the symmetric encryption key is generated from, and the peers to join through.
 */
public final class ClusterWideConfig
{
  private final String _groupName;
  private final String _groupPass;
  private final String _secretKeyGenerationSalt;
  private final String _secretKeyGenerationPassword;
  private final List<InetSocketAddress> _peers;

  /**
   * All arguments must be non-null, but this is checked only when assertions are enabled.
   */
  public ClusterWideConfig(final String groupName, final String groupPass,
      final String secretKeyGenerationSalt,
      final String secretKeyGenerationPassword,
      final List<InetSocketAddress> peers)
  {
    assert groupName != null;
    assert groupPass != null;
    assert secretKeyGenerationSalt != null;
    assert secretKeyGenerationPassword != null;
    assert peers != null;

    _groupName = groupName;
    _groupPass = groupPass;
    _secretKeyGenerationSalt = secretKeyGenerationSalt;
    _secretKeyGenerationPassword = secretKeyGenerationPassword;
    // An unmodifiable view: callers cannot change the list through it, but later changes to the
    // passed list still show through.
    _peers = Collections.unmodifiableList(peers);
  }

  public String groupName()
  {
    return _groupName;
  }

  public String groupPass()
  {
    return _groupPass;
  }

  public String secretKeyGenerationSalt()
  {
    return _secretKeyGenerationSalt;
  }

  public String secretKeyGenerationPassword()
  {
    return _secretKeyGenerationPassword;
  }

  /**
   * @return the known peers, preferred ones first
   */
  public List<InetSocketAddress> peers()
  {
    // Adding to or removing from the returned list throws UnsupportedOperationException.
    return _peers;
  }
}
