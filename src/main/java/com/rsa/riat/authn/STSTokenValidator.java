package com.rsa.riat.authn;

import java.io.Serializable;

/**
 * STS Token Validators configured by administrator. 
 * 
 * 
 */
public class STSTokenValidator implements Serializable
{
  /**
   * Fixed so that serialized instances stay readable across builds.
   */
  private static final long serialVersionUID = -8001272071827135188L;
  
  /**
   * Version of the stored row, kept as handed in and not changed by this class.
   */
  private long rowVersion;
  private String guid;
  /**
   * A validator is chosen by the pair of token type and value type, matching the two-argument
   * lookup.
   */
  private String tokenType;
  private String valueType;
  private String validator;
  
  
  /**
   * Constructor
   */
  public STSTokenValidator()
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
   * @return valueType
   */
  public String getValueType()
  {
    return valueType;
  }

  /**
   * @param valueType the valueType to set
   */
  public void setValueType(String valueType)
  {
    this.valueType = valueType;
  }

  /**
   * @return the validator
   */
  public String getValidator()
  {
    return validator;
  }

  /**
   * @param validator the validator to set
   */
  public void setValidator(String validator)
  {
    this.validator = validator;
  }

  
  
}
