package com.rsa.admin.data;

import java.io.Serializable;

public class TestSecurityDomainMappingDTO implements Serializable
{

   /**
    * Fixed serialization id for this mapping test request.
    */
   private static final long serialVersionUID = -2467630685517094124L;

   /**
    * Package-private, so classes in this package can read it directly without the getter.
    */
   SecurityDomainMappingDTO securityDomainMapping;

   private String principalDnString;

   /**
    * @return the securityDomainMapping
    */
   public SecurityDomainMappingDTO getSecurityDomainMapping()
   {
      return securityDomainMapping;
   }

   /**
    * @param securityDomainMapping the securityDomainMapping to set
    */
   public void setSecurityDomainMapping(final SecurityDomainMappingDTO securityDomainMapping)
   {
      this.securityDomainMapping = securityDomainMapping;
   }

   /**
    * @return the principalDnString
    */
   public String getPrincipalDnString()
   {
      return principalDnString;
   }

   /**
    * @param principalDnString the dn string of the principal we are looking for
    */
   public void setPrincipalDnString(final String principalDnString)
   {
      this.principalDnString = principalDnString;
   }
}
