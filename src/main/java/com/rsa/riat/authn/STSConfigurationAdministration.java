package com.rsa.riat.authn;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidCertificateException;

/**
 * The interface exposed by sts services to manage the sts configuration.
 * 
 *
 */
public interface STSConfigurationAdministration
{
  /**
   * Lookup key for the implementing bean; callers resolve it by this exact string.
   */
  public static final String BEAN_NAME = "STSConfigurationAdministration";
  
  /**
   * Update the STS configuration.
   * 
   * @param config The STS configuration data.
   * @throws InvalidArgumentException Thrown if guid is null and the number of STS instances alredy configured is greater than or equals to one.
   * @throws ConcurrentUpdateException Thrown if concurrent update is done
   * @throws InsufficientPrivilegeException Thrown if the caller is other than super admin.
   * @throws InvalidCertificateException Thrown if supplied signing certificate is already expired.
   */
  public void update(STSConfiguration config) 
    throws InvalidArgumentException, ConcurrentUpdateException, InsufficientPrivilegeException, InvalidCertificateException; 

  /**
   * Get all the configuration data.
   * 
   * @return Instance of STSConfiguration. Null if there is no data configured.
   * @throws DataNotFoundException Thrown if configed data does not exist.
   * @throws InsufficientPrivilegeException Thrown if caller has insufficient privilege.
   */
  public STSConfiguration lookup() 
    throws DataNotFoundException, InsufficientPrivilegeException; 
}
