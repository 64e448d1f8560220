package com.rsa.authmgr.admin.radius.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * OBJECT: Data transfer object
 * PRODUCT: Authentication Manager administration service
 * DESCRIPTION:  Represents a device model with its help id.
 */
public class DeviceModelDTO implements Serializable
{
    private static final long serialVersionUID = 6921478278426759543L;
    
/**
   * Constructor 
   */
  public DeviceModelDTO ()
  {
  }

  /**
   * Gets the id.
   *
   * @return String the id
   */
  public String getId ()
  {
    return id;  
  }
  
  /**
   * Sets the id.
   *
   * @param id the id
   */
  public void setId (String id)
  {
    this.id = id;
  }

  /**
   * Gets the helpID.
   *
   * @return String the helpID
   */
  public String getHelpID()
  {
    return helpID;
  }

  /**
   * Sets the helpID.
   *
   * @param helpID the helpID
   */
  public void setHelpID (String helpID)
  {
    this.helpID = helpID;
  }

  /**
   * Returns a debug-style String representation of this instance.
   *
   * @return debug-style String representation of this instance.
   */
  public String toString ()
  {
      ToStringBuilder builder = new ToStringBuilder(this) ;
      
      builder.append("id", id);
      builder.append("helpID", helpID);
      return builder.toString();
  }


  /**
   * These fields are package-private rather than private, so other classes in this package can
   * read and write them without going through the accessors.
   */
  String id;
  String helpID;
  

}
