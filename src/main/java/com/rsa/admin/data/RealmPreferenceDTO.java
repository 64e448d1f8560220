package com.rsa.admin.data;

import com.rsa.common.dto.IdentifiableDTO;

import java.io.Serializable;

/**
 * DTO representation of realm and application config settings
 */
public class RealmPreferenceDTO implements Serializable, IdentifiableDTO
{
   /**
    * Package-private, unlike the other DTOs, but still used as the serialization id.
    */
   static final long serialVersionUID = -391210405247500124L;

   private String guid;
   private String securityDomainGuid;
   private String name;
   /**
    * Name and value are plain strings with no validation; the security domain GUID ties the
    * setting to a domain.
    */
   private String value;

   /**
    * {@inheritDoc}
    */
   @Override
   public String getGuid()
   {
      return guid;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setGuid(final String pGuid)
   {
      this.guid = pGuid;
   }

   /**
    * @return Name of the preference.
    */
   public String getName()
   {
      return name;
   }

   /**
    *
    * @param pName Name of the preference to set.
    */
   public void setName(final String pName)
   {
      this.name = pName;
   }

   /**
    * @return The guid of the security domain associated with this setting.
    */
   public String getSecurityDomainGuid()
   {
      return securityDomainGuid;
   }

   /**
    * @param pSecurityDomainGuid  The guid of the security domain associated with setting.
    */
   public void setSecurityDomainGuid(final String pSecurityDomainGuid)
   {
      this.securityDomainGuid = pSecurityDomainGuid;
   }

   /**
    * @return Value of the preference
    */
   public String getValue()
   {
      return value;
   }

   /**
    *
    * @param pValue  Value of the preference to set.
    */
   public void setValue(final String pValue)
   {
      this.value = pValue;
   }

}
