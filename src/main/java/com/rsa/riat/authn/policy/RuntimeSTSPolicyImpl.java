package com.rsa.riat.authn.policy;

import com.rsa.ims.authn.impl.policy.RuntimePolicyBase;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;

/**
 * The STS policy of a realm as the token service reads it: token lifetimes (milliseconds), renew
 * and delegation counts, and whether group attributes go into issued tokens.
 */
public class RuntimeSTSPolicyImpl extends RuntimePolicyBase implements RuntimeSTSPolicy
{
  private static final long serialVersionUID = 1L;

  /**
   * All numeric fields start at 0 and groupEnable at false. Those defaults pass validate, so only
   * the name needs setting.
   */
  private long maximumTokenLifetimeForBearer;

  private long maximumHOKTokenLifetime;

  private boolean groupEnable;

  private int renewCount;

  private int delegationCount;

  /**
   * The name is required and no lifetime or count may be negative.
   */
  public void validate() throws InvalidRuntimePolicyException
  {
    // Only null and the empty string are rejected; a name of spaces passes.
    if (getName() == null || "".equals(getName()))
    {
      throw new InvalidRuntimePolicyException("Name is a required field.", "STS_POLICY_NAME_REQUIRED");
    }
    // Zero is allowed for all four values. One combined check means the error does not say which
    // value was negative. groupEnable is never checked.
    if (maximumTokenLifetimeForBearer < 0 || maximumHOKTokenLifetime < 0 || renewCount < 0 || delegationCount < 0)
    {
      throw new InvalidRuntimePolicyException("Token lifetimes and counts must not be negative.",
                                              "STS_POLICY_MALFORMED");
    }
  }

  public long getMaximumTokenLifetimeForBearer()
  {
    return maximumTokenLifetimeForBearer;
  }

  /**
   * Setters do not validate; validate must be called separately after the values are set.
   */
  public void setMaximumTokenLifetimeForBearer(long maximumTokenLifetime)
  {
    this.maximumTokenLifetimeForBearer = maximumTokenLifetime;
  }

  public boolean isGroupEnable()
  {
    return groupEnable;
  }

  public void setGroupEnable(boolean enable)
  {
    this.groupEnable = enable;
  }

  public int getRenewCount()
  {
    return renewCount;
  }

  public void setRenewCount(int renewCount)
  {
    this.renewCount = renewCount;
  }

  public long getMaximumHOKTokenLifetime()
  {
    return maximumHOKTokenLifetime;
  }

  public void setMaximumHOKTokenLifetime(long maximumTokenLifetime)
  {
    this.maximumHOKTokenLifetime = maximumTokenLifetime;
  }

  public int getDelegationCount()
  {
    return delegationCount;
  }

  public void setDelegationCount(int delegationCount)
  {
    this.delegationCount = delegationCount;
  }
}
