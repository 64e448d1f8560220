/*
 * Serializable summary of a policy: its guid, its name and whether it is the realm default. The
 * fields are protected, so subclasses can read and write them directly without going through the
 * setters.
 */
package com.rsa.authn.data;

import java.io.Serializable;

/**
 * Password Policy and RBA Metadata object
 */
public class PolicyMetadataDTO implements Serializable {

  private static final long serialVersionUID = -2092954803806156229L;

  protected String guid;
  protected boolean realmDefault;
  protected String name;

  public String getGuid() {
    return guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  public boolean isRealmDefault() {
    return realmDefault;
  }

  public void setRealmDefault(boolean realmDefault) {
    this.realmDefault = realmDefault;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

}
