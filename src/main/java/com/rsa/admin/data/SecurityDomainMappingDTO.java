package com.rsa.admin.data;

import java.io.Serializable;

/**
 * SecurityDomain Mapping DTO object used to help admin perform the task of
 * security domain mapping.
 *
 */
public class SecurityDomainMappingDTO implements Serializable
{
   /**
    * Fixed serialization id; the mapping pairs a security domain GUID with an RDN string.
    */
   private static final long serialVersionUID = 3693977773710441797L;

   private String secDomainGuid;
   private String rdnString;

   /**
    * @param guid Security Domain GUID
    */
   public void setSecDomainGuid(final String guid)
   {
      this.secDomainGuid = guid;
   }
   /**
    * @return Security Domain GUID
    */
   public String getSecDomainGuid()
   {
      return secDomainGuid;
   }

   /**
    * @return RDN
    */
   public String getRdnString()
   {
      return rdnString;
   }

   /**
    * @param rdnString RDN
    */
   public void setRdnString(final String rdnString)
   {
      this.rdnString = rdnString;
   }

}
