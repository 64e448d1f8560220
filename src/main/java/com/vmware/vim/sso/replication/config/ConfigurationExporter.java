/*
 * Supplies the current configuration as named byte entries, or refuses the caller with
 * InsufficientPrivilegeException.
 */
package com.vmware.vim.sso.replication.config;

import com.rsa.common.InsufficientPrivilegeException;

public interface ConfigurationExporter
{
  public ConfigurationEntry[] configuration() throws ConfigurationException,
                                             InsufficientPrivilegeException;
}
