/*
 * Serializable holder for one trusted user group row in list views: id string, name, security
 * domain name, notes and row version. The string fields start null and rowVersion starts at -1
 * until a setter runs.
 */
package com.rsa.authmgr.admin.crossrealm.data;

import java.io.Serializable;

public class ListTrustedUserGroupDTO implements Serializable
{
  private static final long serialVersionUID = 1232588945774522957L;

  private String guid = null;

  private String name = null;

  private String securityDomainName = null;

  private String notes = null;
  
  /**
   * A value of -1 means no row version has been set; the converter overwrites it with the stored
   * version.
   */
  private long rowVersion = -1;
    
  public void setName(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public void setSecurityDomainName(String domainName)
  {
    this.securityDomainName = domainName;
  }

  public String getSecurityDomainName()
  {
    return securityDomainName;
  }

  public String getGuid()
  {
    return guid;
  }

  public void setGuid(String guid)
  {
    this.guid = guid;
  }
  
  public void setNotes(String notes)
  {
    this.notes = notes;
  }

  public String getNotes()
  {
    return notes;
  }
  
  public long getRowVersion()
  {
    return rowVersion;
  }

  public void setRowVersion(long rowVersion)
  {
    this.rowVersion = rowVersion;
  }
    
}
