package com.rsa.admin.data;

import com.rsa.common.dto.IdentifiableDTO;

import java.io.Serializable;

public class UnresolvablePrincipalDTO implements Serializable, IdentifiableDTO
{
   /**
    * Fixed serialization id for this principal record.
    */
   private static final long serialVersionUID = 8773038244298112807L;

   private String guid;
   /**
    * All fields are plain strings with no validation; the domain and source are names rather than
    * object references.
    */
   private String userID;
   private String identitySourceKey;
   private String exuid;
   private String securityDomain;
   private String identitySource;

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
   public void setGuid(final String pGuid)
   {
      this.guid = pGuid;
   }

   /**
    * Returns the userID
    * @return userID
    */
   public String getUserID()
   {
      return userID;
   }

   /**
    * Sets the property userID
    * @param pUserID
    */
   public void setUserID(final String pUserID)
   {
      this.userID = pUserID;
   }

   /**
    * Returns the identitySourceKey
    * @return identitySourceKey
    */
   public String getIdentitySourceKey()
   {
      return identitySourceKey;
   }

   /**
    * Sets the property identitySourceKey
    * @param pIdentitySourceKey
    */
   public void setIdentitySourceKey(final String pIdentitySourceKey)
   {
      this.identitySourceKey = pIdentitySourceKey;
   }

   /**
    * Returns the eXUID
    * @return exuid
    */
   public String getExuid()
   {
      return exuid;
   }

   /**
    * Sets the property eXUID
    * @param pExuid
    */
   public void setExuid(final String pExuid)
   {
      this.exuid = pExuid;
   }

   /**
    * Returns the security domain
    * @return security domain
    */
   public String getSecurityDomain()
   {
      return securityDomain;
   }

   /**
    * Sets the property security domain
    * @param pSecurityDomain
    */
   public void setSecurityDomain(final String pSecurityDomain)
   {
      this.securityDomain = pSecurityDomain;
   }

   /**
    * Returns the identitySource
    * @return identitySource
    */
   public String getIdentitySource()
   {
      return identitySource;
   }

   /**
    * Sets the property IdentitySource
    * @param pIdentitySource
    */
   public void setIdentitySource(final String pIdentitySource)
   {
      this.identitySource = pIdentitySource;
   }

}
