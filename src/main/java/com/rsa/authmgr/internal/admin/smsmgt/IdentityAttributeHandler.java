package com.rsa.authmgr.internal.admin.smsmgt;

import com.rsa.common.GUID;
import com.rsa.ims.admin.AttributeDefinition;

/**
 * This interface lists methods related to handling of user principal identity source attributes.
 */
public interface IdentityAttributeHandler {

  /**
   * This lookup name is SMSIdentityAttributeHandler, which differs from the interface name, and it
   * must match the registered component.
   */
  String BEAN_NAME = "SMSIdentityAttributeHandler";
  
  /**
   * This method searches an identity source for an attribute that can
   * be communicated back to a Policy Server so it can be used to extract
   * attribute values on behalf of Authentication Manager for use during
   * One-Time Passcode authentication.
   * <p>This method returns null if no suitable attribute is found.
   * @param identitySourceGuid
   * @return the definition of the attribute to use, or null
   */
  AttributeDefinition locateIdentityAttribute(GUID identitySourceGuid);
}
