package com.rsa.riat.authn.impl;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidCertificateException;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.riat.authn.STSConfiguration;
import com.rsa.riat.authn.STSConfigurationAdministration;
import com.rsa.riat.authn.dal.STSConfigurationAccess;

/**
 * Reads and updates the STS configuration of this server instance through its data access.
 */
public class STSConfigurationAdministrationImpl implements STSConfigurationAdministration
{
  /**
   * Set only through the setters below. Both fields must be set before update or lookup is called,
   * or the call throws a NullPointerException.
   */
  private STSConfigurationAccess configurationAccess;

  private ConfigurationService configService;

  public void update(STSConfiguration config)
    throws InvalidArgumentException, ConcurrentUpdateException, InsufficientPrivilegeException, InvalidCertificateException
  {
    // No checks are made here, so every declared exception comes from the data access.
    configurationAccess.update(config);
  }

  /**
   * Looks up the configuration row of the home instance.
   */
  public STSConfiguration lookup() throws DataNotFoundException, InsufficientPrivilegeException
  {
    // The configuration is keyed by instance id, so only this instance's row is returned.
    return configurationAccess.lookup(configService.getHomeInstanceID());
  }

  public void setConfigurationAccess(STSConfigurationAccess configurationAccess)
  {
    this.configurationAccess = configurationAccess;
  }

  public void setConfigService(ConfigurationService configService)
  {
    this.configService = configService;
  }
}
