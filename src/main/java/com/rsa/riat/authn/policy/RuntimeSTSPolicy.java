package com.rsa.riat.authn.policy;

import com.rsa.ims.authn.policy.RuntimePolicy;

import java.io.Serializable;

/**
 * Interface for runtime STS policy.
 * 
 * 
 */
public interface RuntimeSTSPolicy extends Serializable, RuntimePolicy
{
  /**
   * Get maximum token life time for bearer token in milliseconds. 
   * @return long
   */
  long getMaximumTokenLifetimeForBearer();
  
  /**
   * Set maximum token life time for bearer token in milliseconds. 
   * @param maximumTokenLifetime long
   */
  void setMaximumTokenLifetimeForBearer(long maximumTokenLifetime);
  
  /**
   * Is grouping enable.
   * 
   * @return boolan
   */
  boolean isGroupEnable();
  
  /**
   * Set grouping if enable 
   * 
   * @param enable
   */
  void setGroupEnable(boolean enable);
  
  /**
   * Get number of time token can be renewed. 
   * @return 
   */
  int getRenewCount();
  
  /**
   * Set number of time token can be renewed
   * 
   * @param renewCount
   */
  void setRenewCount(int renewCount);
  
  /**
   * Get maximum token life time for holder of key token type in milliseconds. 
   * @return long
   */
  long getMaximumHOKTokenLifetime();
  
  /**
   * Set maximum token life time for hoKen in milliseconds. 
   * @param maximumTokenLifetime long
   */
  void setMaximumHOKTokenLifetime(long maximumTokenLifetime);
  
  /**
   * Get number of time token can be delegated. 
   * @return 
   */
  int getDelegationCount();
  
  /**
   * Set number of time token can be delegated
   * 
   * @param delegationCount
   */
  void setDelegationCount(int delegationCount);

  
}
