/*
 * Holds one named string preference as a serializable value object, linked to its own GUID and to
 * an owner GUID; each field is set through the full constructor or a setter and read back
 * unchanged, with no checks on any value.
 */
package com.rsa.ims.admin.data;

import com.rsa.common.GUID;

import java.io.Serializable;

/**
 * 
 * A console preference object. 
 * 
 */
public final class ConsolePreference implements Serializable
{
  /**
   * Fixed stream version: changing it makes instances serialized before the change fail to
   * deserialize with InvalidClassException.
   */
  static final long serialVersionUID = 8335645514055682763L;

  private GUID guid;
  private GUID ownerGuid;
  private String name;
  private String value;

  /*
   * Default Constructor
   */
  public ConsolePreference()
  {
    // Fields would start null anyway; the no-argument constructor lets callers build an empty
    // object and fill it through setters.
    guid = null;
    ownerGuid = null;
    name = null;
    value = null;
  }
  
  /*
   * Constructor w/ args
   */
  public ConsolePreference(final GUID guid, final GUID ownerGuid, final String name, final String value)
  {
    this.guid = guid;
    this.ownerGuid = ownerGuid;
    this.name = name;
    this.value = value;
  }
  
  /*
   * get:Guid
   */
  public GUID getGuid()
  {
    return this.guid;
  }
  
  /*
   * setGuid
   */
  public void setGuid(final GUID guid)
  {
    this.guid = guid;
  }
  
  /*
   * getName
   */
  public String getName()
  {
    return this.name;
  }
  
  /*
   * setName
   */
  public void setName(final String name)
  {
    this.name = name;
  }
  
  /*
   * getOwnerGuid
   */
  public GUID getOwnerGuid()
  {
    return this.ownerGuid;
  }
  
  /*
   * setOwnerGuid
   */
  public void setOwnerGuid(final GUID ownerGuid)
  {
    this.ownerGuid = ownerGuid;
  }
  
  /*
   * getValue
   */
  public String getValue()
  {
    return this.value;
  }
  
  /*
   * setValue
   */
  public void setValue(final String value)
  {
    this.value = value;
  }
  
} // ConsolePreference
