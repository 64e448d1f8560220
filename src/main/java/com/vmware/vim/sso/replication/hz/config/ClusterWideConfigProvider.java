package com.vmware.vim.sso.replication.hz.config;

/**
 * Supplies the cluster-wide configuration of this node.
 */
public interface ClusterWideConfigProvider
{
  /**
   * May create the settings on first use, as the persistent implementation does when no file
   * exists yet.
   */
  ClusterWideConfig getConfig();
}
