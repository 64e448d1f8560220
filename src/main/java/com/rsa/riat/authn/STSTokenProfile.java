package com.rsa.riat.authn;

import java.io.Serializable;

/**
 * STS Token Profile  configured by administrator. 
 * 
 * 
 */
public class STSTokenProfile implements Serializable
{
  /**
   * Fixed so that serialized instances stay readable across builds.
   */
  private static final long serialVersionUID = -7871369902432113556L;
  
  /**
   * Version of the stored row, kept as handed in and not changed by this class.
   */
  private long rowVersion;
  private String guid;
  private String tokenProfile;
  
  
  /**
   * Constructor
   */
  public STSTokenProfile()
  {
  }

  /**
   * @return rowVersion
   */
  public long getRowVersion()
  {
    return rowVersion;
  }

  /**
   * @param rowVersion the rowVersion to set
   */
  public void setRowVersion(long rowVersion)
  {
    this.rowVersion = rowVersion;
  }

  /**
   * @return guid
   */
  public String getGuid()
  {
    return guid;
  }

  /**
   * @param guid the guid to set
   */
  public void setGuid(String guid)
  {
    this.guid = guid;
  }

  /**
   * @return tokenProfile
   */
  public String getTokenProfile()
  {
    return tokenProfile;
  }

  /**
   * @param tokenProfile the tokenProfile to set
   */
  public void setTokenProfile(String tokenProfile)
  {
    this.tokenProfile = tokenProfile;
  }

  
}
