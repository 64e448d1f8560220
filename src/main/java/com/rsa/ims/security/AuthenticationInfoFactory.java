package com.rsa.ims.security;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.security.RSAPrincipal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

/**
 * This interface defines methods for creating principals from SAML responses and for exporting them.
 */
public interface AuthenticationInfoFactory {
  /**
   * Identifier under which this factory is registered and looked up as a component.
   * Implementations turn a SAML response into a principal and back. fromSAMLResponse takes the
   * consumer host and relay state alongside the message. toSAMLResponse takes a lifetime in
   * minutes that bounds how long the produced response stays usable.
   */
  public final static String COMPONENT_ID = "AuthenticationInfoFactory";

  /**
   * Creates a principal from a SAML response.
   * 
   * @param samlResponse
   *          the SAML response message
   * @param consumerHost
   *          the machine to be used as the consumer host
   * @param relayState
   *          the state to be relayed
   * @return the principal
   * @throws DataNotFoundException
   * @throws InsufficientPrivilegeException
   * @throws GUID.UnknownGUIDTypeException
   * @throws InvalidArgumentException
   * @throws UnknownHostException
   * @throws UnsupportedEncodingException
   */
  RSAPrincipal fromSAMLResponse(String samlResponse, String consumerHost, String relayState)
      throws DataNotFoundException, InsufficientPrivilegeException, GUID.UnknownGUIDTypeException,
      UnknownHostException, InvalidArgumentException, UnsupportedEncodingException;

  /**
   * Create a SAML response for the user
   */
  public String toSAMLResponse(RSAPrincipal iam, long lifetimeMinutes,
      String consumerHost) throws DataNotFoundException, 
      InsufficientPrivilegeException, InvalidArgumentException, UnsupportedEncodingException, IOException; 
}
