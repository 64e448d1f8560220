/*
 * Maps a caller whose name has the form "<uuid>:<second part>" to the external realm administrator
 * of the matching trust. Both parts go to trustedLookupTrustByUUID. A malformed name, a bad UUID
 * or a DataNotFoundException gives null. A missing trust, or one where every match is disabled,
 * raises TrustDisabledException. Both admin services must be set through the setters before
 * mapIdentity is called.
 */
package com.rsa.command;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.TrustDisabledException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;

import java.util.UUID;

public class TrustIdentityMapper
  implements IdentityMapper
{
  private PrincipalAdministration principalAdmin;
  private TrustAdministration trustAdmin;

  public void setPrincipalAdmin(PrincipalAdministration principalAdmin)
  {
    this.principalAdmin = principalAdmin;
  }

  public void setTrustAdmin(TrustAdministration trustAdmin) {
    this.trustAdmin = trustAdmin;
  }

  public Principal mapIdentity(java.security.Principal id) throws TrustDisabledException
  {
    if (id.getName() == null) {
      return null;
    }
    try
    {
      String[] parts = id.getName().split(":");
      // A name with no colon, or with more than one (e.g. "u:a:b"), is not mapped.
      if (parts.length != 2) {
        return null;
      }
      UUID uuid;
      try {
        uuid = UUID.fromString(parts[0]);
      } catch (IllegalArgumentException e) {
        return null;
      }
      Trust[] trusts = this.trustAdmin.trustedLookupTrustByUUID(
        uuid, 
        parts[1]);
      if ((trusts == null) || (!isOneTrustEnabled(trusts)))
      {
        throw new TrustDisabledException(
          "The Trust you are attempting to contact is disabled");
      }

      // Uses the first trust returned, even when a later one in the array was the enabled one.
      return this.principalAdmin.trustedLookup(
        trusts[0].getExternalRealmAdmin());
    } catch (DataNotFoundException e) {
      return null;
    }
  }

  /**
   * True if any trust is enabled; an empty array gives false.
   */
  private boolean isOneTrustEnabled(Trust[] trusts)
  {
    for (Trust trust : trusts)
    {
      if (trust.isEnabled()) {
        return true;
      }
    }
    return false;
  }
}
