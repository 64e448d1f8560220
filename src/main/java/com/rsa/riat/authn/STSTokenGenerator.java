package com.rsa.riat.authn;

import java.io.Serializable;

/**
 * STS Token Generators configured by administrator. 
 * 
 * 
 */
public class STSTokenGenerator implements Serializable
{
  /**
   * Fixed so that serialized instances stay readable across builds.
   */
  private static final long serialVersionUID = 5091682841429967113L;
  
  /**
   * Version of the stored row, kept as handed in and not changed by this class.
   */
  private long rowVersion;
  private String guid;
  /**
   * The token type this generator serves; the guid and the generator name are stored as plain
   * strings without validation.
   */
  private String tokenType;
  private String tokenGenerator;
  
  
  /**
   * Constructor
   */
  public STSTokenGenerator()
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
   * @return tokenType
   */
  public String getTokenType()
  {
    return tokenType;
  }

  /**
   * @param tokenType the tokenType to set
   */
  public void setTokenType(String tokenType)
  {
    this.tokenType = tokenType;
  }

  /**
   * @return tokenGenerator
   */
  public String getTokenGenerator()
  {
    return tokenGenerator;
  }

  /**
   * @param tokenGenerator the tokenGenerator to set
   */
  public void setTokenGenerator(String tokenGenerator)
  {
    this.tokenGenerator = tokenGenerator;
  }

}
