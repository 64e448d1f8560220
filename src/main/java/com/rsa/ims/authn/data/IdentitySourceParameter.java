package com.rsa.ims.authn.data;

/**
 * Parameter identifying an identity source by its GUID and name.
 *
 */
public final class IdentitySourceParameter extends AbstractParameter {


  private static final long serialVersionUID = -7120297554893370276L;

  /**
   * The GUID and name are not part of the inherited equals or hashCode. Two parameters with
   * different identity sources but equal base fields compare equal.
   */
  private String identitySourceGuid = null;

  private String identitySourceName = null;

  /**
   * The GUID of the identity source.
   * @return GUID of the identity source
   */
  public String getIdentitySourceGuid() {
    return identitySourceGuid;
  }

  /**
   * The GUID of the identity source.
   * @param identitySourceGuid
   */
  public void setIdentitySourceGuid(String identitySourceGuid) {
    this.identitySourceGuid = identitySourceGuid;
  }

  /**
   * The name of the identity source.
   * @return name of the identity source
   */
  public String getIdentitySourceName() {
    return identitySourceName;
  }

  /**
   * The name of the identity source.
   * @param identitySourceName
   */
  public void setIdentitySourceName(String identitySourceName) {
    this.identitySourceName = identitySourceName;
  }
}
