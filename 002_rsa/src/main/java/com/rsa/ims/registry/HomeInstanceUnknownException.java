package com.rsa.ims.registry;

import com.rsa.common.SystemException;

/** Thrown when the Home Instance ID could not be determined. */
public class HomeInstanceUnknownException extends SystemException
{
  private static final long serialVersionUID = 1329259515626316254L;


  /**
   * @see java.lang.Throwable#Throwable()
   */
  public HomeInstanceUnknownException()
  {
    // Used when no instance name could be found at all, so the message names no instance.
    super("Unable to determine the Home Instance ID.");
  }


  /**
   * @see java.lang.Throwable#Throwable(String)
   */
  public HomeInstanceUnknownException(String instanceName)
  {
    // The argument is an instance name that was found but is not registered, not a free-form
    // message.
    super("The system property 'com.rsa.instanceName' contains an unregistered instance name:" + instanceName);
  }
}
