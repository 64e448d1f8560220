package com.rsa.admin.data;

import com.rsa.common.dto.IdentifiableDTO;

import java.io.Serializable;

/**
 * Data transfer object for a trust domain.
 *
 * <!-- cstyle.indent: disable -->
 */
public final class TrustDomainDTO implements Serializable,
      IdentifiableDTO
{
   /**
    * Fixed serialization id for the trust domain.
    */
   private static final long serialVersionUID = -5335236743854886997L;

   /**
    * Version starts at 0 for a domain not yet stored.
    */
   private int rowVersion = 0;
   private String guid = null;
   /**
    * Links this domain to its owning trust by GUID.
    */
   private String trustGuid = null;
   private String name = null;

   /**
    * @return the DTO's version
    */
   public int getRowVersion()
   {
      return rowVersion;
   }

   /**
    * @param version sets the DTO's version
    */
   public void setRowVersion(final int version)
   {
      this.rowVersion = version;
   }

   /**
    * @return the name of the trust domain
    */
   public String getName()
   {
      return name;
   }

   /**
    * @param aName the name of the trust domain
    */
   public void setName(final String aName)
   {
      this.name = aName;
   }

   /**
    *
    * @see com.rsa.common.dto.IdentifiableDTO#getGuid()
    */
   @Override
   public String getGuid()
   {
      return guid;
   }

   /**
    * @see com.rsa.common.dto.IdentifiableDTO#setGuid(String)
    */
   @Override
   public void setGuid(final String guid)
   {
      this.guid = guid;
   }

   /**
    * @return the trust's Guid
    */
   public String getTrustGuid()
   {
      return trustGuid;
   }

   /**
    * @param aTrustGuid the trust's guid
    */
   public void setTrustGuid(final String aTrustGuid)
   {
      this.trustGuid = aTrustGuid;
   }
}
