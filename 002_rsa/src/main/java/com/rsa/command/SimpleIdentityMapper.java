/*
 * Maps a caller to an admin Principal with the same name, or null when the caller has none.
 */
package com.rsa.command;

import com.rsa.ims.admin.Principal;

public class SimpleIdentityMapper
  implements IdentityMapper
{
  public Principal mapIdentity(java.security.Principal caller)
  {
    String name = caller.getName();

    if (name == null)
    {
      return null;
    }

    return new Principal(name);
  }
}
