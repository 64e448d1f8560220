package com.rsa.admin.data;

import com.rsa.common.dto.CommonDTO;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.StringValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A DTO representing a trust
 *
 * <!-- cstyle.indent: disable -->
 *
 */
public final class TrustDTO implements Serializable,

                                       CommonDTO
{
   /**
    * Fixed serialization id; keep it unchanged so serialized trusts stay readable.
    */
   private static final long serialVersionUID = -5624763914701500027L;

   /**
    * The security domain key maps to a differently named column value, OWNER_ID.
    */
   public static final String SECURITY_DOMAIN_ID = "OWNER_ID";
   public static final String REMOTE_PRINCIPAL_OWNER_ID =
         "REMOTE_PRINCIPAL_OWNER_ID";
   public static final String NOTES = "NOTES";
   public static final String TRUST_TYPE = "TRUST_TYPE";
   public static final String PRIMARY_NAME = "PRIMARY_NAME";
   public static final String NAME = "NAME";
   public static final String EXTERNAL_REALM_NAME = "EXTERNAL_REALM_NAME";
   public static final String ENABLED = "ENABLED";
   public static final String ALLOW_OUTBOUND_CD = "ALLOW_OUTBOUND_CD";
   public static final String EXTERNAL_REALM_ADMIN_ID =
         "EXTERNAL_REALM_ADMIN_ID";
   public static final String APPLICATION_TRUST_CERT_ID =
      "APPLICATION_TRUST_CERT_ID";
   public static final String APPLICATION_TRUST_CERT_SUBJECT =
      "APPLICATION_TRUST_CERT_SUBJECT";

   /**
    * Type codes are not in declaration order: modern is 1, legacy 2, application 3, via 4. Keep
    * existing numbers stable because getType returns them as stored.
    */
   public static final int TRUST_TYPE_MODERN = 1;
   public static final int TRUST_TYPE_VIA = 4;

   /**
    * Still reserves code 2, so no new type should reuse it.
    */
   @Deprecated
   public static final int TRUST_TYPE_LEGACY = 2;
   public static final int TRUST_TYPE_APPLICATION = 3;
    
   /**
    * Starts at 0 for a trust that has not been stored yet.
    */
   private int rowVersion = 0;
   private String guid = null;
   private String name = null;
   /**
    * Holds one of the TRUST_TYPE codes, but the setter accepts any int without checking.
    */
   private int type;
   private boolean enabled;
   private boolean allowOutboundCD;
   private String deploymentUUID = null;
   private String externalRealmAdmin = null;
   private String externalRealmAdminUserID = null;
   private String notes = null;
   private String deploymentCert = null;
   private String deploymentCertId = null;
   private String externalRealmName = null;
   private String primaryName = null;
   private Date lastModifiedOn = null;
   private String lastModifiedBy = null;
   private String securityDomainGuid = null;
   private String remotePrincipalSDGuid = null;
   private TrustDomainDTO[] trustDomainDTOs;
   private TrustInstanceDTO[] trustInstanceDTOs;
   /**
    * Secret bytes are held and returned by reference; changes to the caller's array show here too.
    */
   private byte[] realmSecret;

   /**
    * Guid for the Application Trust server deployment certificate
    */
   private String applicationTrustCertId;
   
   /**
    * Contents of Application Trust server deployment certificate
    */
   private String applicationTrustCert = null;
   
   /**
    * Subject name of Application Trust server deployment certificate
    */
   private String applicationTrustCertSubject = null;

   /**
    * @return the trust's version
    */
   public int getRowVersion()
   {
      return rowVersion;
   }

   /**
    * Sets the trust version
    * @param version
    */
   public void setRowVersion(final int version)
   {
      this.rowVersion = version;
   }

   /**
    *
    * @see com.rsa.common.dto.CommonDTO#getLastModifiedBy()
    */
   @Override
   public String getLastModifiedBy()
   {
      return lastModifiedBy;
   }

   /**
    *
    * @see com.rsa.common.dto.CommonDTO#setLastModifiedBy(String)
    */
   @Override
   public void setLastModifiedBy(final String lastModifiedBy)
   {
      this.lastModifiedBy = lastModifiedBy;
   }

   /**
    *
    * @see com.rsa.common.dto.CommonDTO#getLastModifiedOn()
    */
   @Override
   public java.util.Date getLastModifiedOn()
   {
      return lastModifiedOn;
   }

   /**
    * @see com.rsa.common.dto.CommonDTO#setLastModifiedOn(java.util.Date)
    */
   @Override
   public void setLastModifiedOn(final java.util.Date lastModifiedOn)
   {
      this.lastModifiedOn = lastModifiedOn;
   }

   /**
    * @return the trust's name
    */
   @NullValidator
   @StringValidator(minimumLength = 1, maximumLength = 255)
   public String getName()
   {
      return name;
   }

   /**
    * Sets the trust name
    * @param name
    */
   public void setName(final String name)
   {
      this.name = name;
   }

   /**
    * @return the Notes for the trust
    */
   @StringValidator(maximumLength = 255)
   public String getNotes()
   {
      return notes;
   }

   /**
    * Sets the trust notes
    * @param notes
    */
   public void setNotes(final String notes)
   {
      this.notes = notes;
   }

   /**
    * @return The realm secret.
    */
   public byte[] getRealmSecret()
   {
      return realmSecret;
   }

   /**
    * Sets the realm secret.
    * @param realmSecret The realm secret to set.
    */
   public void setRealmSecret(final byte[] realmSecret)
   {
      this.realmSecret = realmSecret;
   }

   /**
    * Get the trust deployment certificate encoded with Base64 encoding.
    * @return The certificate.
    */
   public String getDeploymentCert()
   {
      return deploymentCert;
   }

   /**
    * Set Trust deployment certificate encoded with Base64 encoding.
    * @param deploymentCert The deployment certificate to set.
    */
   public void setDeploymentCert(final String deploymentCert)
   {
      this.deploymentCert = deploymentCert;
   }

   /**
    * Set id of the deployment certificate of the remote realm
    * 
    * @param deploymentCertId
    */
   public void setDeploymentCertId(final String deploymentCertId)
   {
      this.deploymentCertId = deploymentCertId;
   }

   /**
    * Returns ID of deployment certificate of the remote realm
    * 
    * @return the deployment certificate ID
    */
   public String getDeploymentCertId()
   {
      return deploymentCertId;
   }
   
   /**
    * Get the stored Application Trust Server certificate encoded with Base64 encoding
    * @return The certificate
    */
   public String getApplicationTrustCert()
   {
      return applicationTrustCert;
   }

   /**
    * Set the Application Trust Server certificate
    * @param applicationTrustCert The Application Trust Server certificate
    */
   public void setApplicationTrustCert( String applicationTrustCert )
   {
      this.applicationTrustCert = applicationTrustCert;
   }
   
   /**
    * @return Id of Application Trust Server certificate.
    */
   public String getApplicationTrustCertId()
   {
      return applicationTrustCertId;
   }

   /**
    * @param applicationTrustCertId Id of Application Trust Server certificate.
    */
   public void setApplicationTrustCertId( String applicationTrustCertId )
   {
      this.applicationTrustCertId = applicationTrustCertId;
   }
   
   /**
    * @return Subject name of the trust deployment certificate.
    */
   public String getApplicationTrustCertSubject()
   {
      return applicationTrustCertSubject;
   }

   /**
    * @param applicationTrustCertSubject Subject name of the trust deployment certificate.
    */
   public void setApplicationTrustCertSubject( String applicationTrustCertSubject )
   {
      this.applicationTrustCertSubject = applicationTrustCertSubject;
   }

   /**
    * @return the externalRealmName
    */
   public String getExternalRealmName()
   {
      return externalRealmName;
   }

   /**
    * @param  name The externalRealmName to set
    */
   public void setExternalRealmName(final String name)
   {
      this.externalRealmName = name;
   }

   /**
    * @return the primary name
    */
   public String getPrimaryName()
   {
      return primaryName;
   }

   /**
    * @param primaryName  The primary name to set
    */
   public void setPrimaryName(final String primaryName)
   {
      this.primaryName = primaryName;
   }

   /**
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
    * @return the securityDomainGuid
    */
   public String getSecurityDomainGuid()
   {
      return securityDomainGuid;
   }

   /**
    * Set the domain guid for which this TrustDTO is created
    * @param domain The securityDomainGuid to set
    */
   public void setSecurityDomainGuid(final String domain)
   {
      this.securityDomainGuid = domain;
   }

   /**
    * @return the remotePrincipalSDGuid
    */
   public String getRemotePrincipalSDGuid()
   {
      return remotePrincipalSDGuid;
   }

   /**
    * @param domain The remotePrincipalSDGuid to set
    */
   public void setRemotePrincipalSDGuid(final String domain)
   {
      this.remotePrincipalSDGuid = domain;
   }

   /**
    * @return Returns the allowOutboundCD.
    */
   public boolean isAllowOutboundCD()
   {
      return allowOutboundCD;
   }

   /**
    * @param allowOutboundCD The allowOutboundCD to set.
    */
   public void setAllowOutboundCD(final boolean allowOutboundCD)
   {
      this.allowOutboundCD = allowOutboundCD;
   }

   /**
    * @return Returns the external realm admin.
   */
   public String getExternalRealmAdmin()
   {
      return externalRealmAdmin;
   }

   /**
    * @param adminUrl The external realm admin to set.
    */
   public void setExternalRealmAdmin(final String adminUrl)
   {
      this.externalRealmAdmin = adminUrl;
   }

   /**
    * @return Returns the externalRealmAdminUserID.
    */
   public String getExternalRealmAdminUserID()
   {
      return externalRealmAdminUserID;
   }

   /**
    * @param externalRealmAdminUserId The externalRealmAdminUserId to set.
    */
   public void setExternalRealmAdminUserID(
         final String externalRealmAdminUserId)
   {
      this.externalRealmAdminUserID = externalRealmAdminUserId;
   }

   /**
    * @return true if the trust object is enabled
    */
   public boolean isEnabled()
   {
      return enabled;
   }

   /**
    * @param enabled the enabled flag to set
    */
   public void setEnabled(final boolean enabled)
   {
      this.enabled = enabled;
   }

   /**
    * @return the type, one of the TRUST_TYPE_* constants
    */
   public int getType()
   {
      return type;
   }

   /**
    * @param type the type to set
    */
   public void setType(final int type)
   {
      this.type = type;
   }

   /**
    * @return the deployment UUID
    */
   public String getDeploymentUUID()
   {
      return deploymentUUID;
   }

   /**
    * @param deploymentUUID the deployment UUID to set
    */
   public void setDeploymentUUID(final String deploymentUUID)
   {
      this.deploymentUUID = deploymentUUID;
   }

   /**
    * @return an array of domains included in the trust
    */
   public TrustDomainDTO[] getTrustDomainDTOs()
   {
      return trustDomainDTOs;
   }

   /**
    * @param trustDomainDTOs an array of domains to set
    */
   public void setTrustDomainDTOs(final TrustDomainDTO[] trustDomainDTOs)
   {
      this.trustDomainDTOs = trustDomainDTOs;
   }

   /**
    * @return an array of trust instances for the Via trust
    */
   public TrustInstanceDTO[] getTrustInstanceDTOs()
   {
      return trustInstanceDTOs;
   }

   /**
    * @param trustInstanceDTOs an array of trust instances to set for the
    *        Via trust
    */
   public void setTrustInstanceDTOs(
         final TrustInstanceDTO[] trustInstanceDTOs)
   {
      this.trustInstanceDTOs = trustInstanceDTOs;
   }

   /**
    * @param type the trust instance type to select
    * @return Trust Instance DTOs
    */
   public TrustInstanceDTO[] getTrustInstanceDTOsWithType(final int type)
   {
      // A null instance array gives null, not an empty array, so callers must tell the two apart.
      if (trustInstanceDTOs == null)
      {
         return null;
      }
      else
      {
         final ArrayList<TrustInstanceDTO> list = new ArrayList<TrustInstanceDTO>();
         final int size = trustInstanceDTOs.length;
         // Every element is dereferenced, so a null entry in the array throws
         // NullPointerException.
         for (int i = 0; i < size; i++)
         {
            if (trustInstanceDTOs[i].getType() == type)
            {
               list.add(trustInstanceDTOs[i]);
            }
         }
         // The result keeps input order and may be empty; e.g. types {1,2,1} filtered by 1 give
         // two elements.
         final TrustInstanceDTO[] retArray =
               new TrustInstanceDTO[list.size()];
         list.toArray(retArray);
         return retArray;
      }
   }


}
