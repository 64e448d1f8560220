package com.rsa.admin.data;

import com.rsa.common.dto.CommonDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Carries one realm trust between services; the String constants name the properties of a trust,
 * and the fields hold its values.
 */
public final class TrustDTO implements Serializable, CommonDTO
{
 /**
  * Serialized form identifier; changing it makes instances written by the other side of a service
  * call unreadable.
  */
 private static final long serialVersionUID = -5624763914701500027L;


    /**
     * Starts at 0 for a trust that has not been stored yet.
     */
    private int rowVersion = 0;

   /****************************************************************************/


   /**
    * SecurityDomain Owner ID. 
    */
   public static final String SECURITY_DOMAIN_ID = "OWNER_ID";

   /**
    * Remote Principal SecurityDomain Owner ID. 
    */
   public static final String REMOTE_PRINCIPAL_OWNER_ID
                        = "REMOTE_PRINCIPAL_OWNER_ID";


   /**
    * Description of the Realm Trust. 
    */
   public static final String NOTES = "NOTES";

   /****************************************************************************/

   /**
    * Property field in Realm trust. 
    */
   public static final String TRUST_TYPE = "TRUST_TYPE";

   /**
    * Realm Primary Name. 
    */
   public static final String PRIMARY_NAME = "PRIMARY_NAME";

   /**
    * Unique name of the local Realm. 
    */
   public static final String NAME = "NAME";

   /**
    * Unique name of the remote Realm. 
    */
   public static final String EXTERNAL_REALM_NAME = "EXTERNAL_REALM_NAME";

   /**
    * Boolean to indicate whether this Realm is enabled or not. 
    */
   public static final String ENABLED = "ENABLED";

   /**
    * Boolean to indicate whether Outbound caching is allowed 
    * for cross domain trusts.
    */
   public static final String ALLOW_OUTBOUND_CD = "ALLOW_OUTBOUND_CD";

   /**
    * Name of the Admin of the Remote Realm. 
    */
   public static final String EXTERNAL_REALM_ADMIN_ID
                        = "EXTERNAL_REALM_ADMIN_ID";


   /**
    * Modern Realm trust type: 1. 
    */
   public static final int TRUST_TYPE_MODERN = 1;

   /**
    * Legacy Realm trust type: 2. 
    */
   public static final int TRUST_TYPE_LEGACY = 2;

   /****************************************************************************/


   /**
    * Global Unique Id, this is an internalId and CANNOT be changed by the user.
    * 
    */

   private String guid = null;
   /**
    * Unique name of the local Realm. 
    */

   private String name = null;
   /**
    * Number indicating the Trust Type(Modern/Legacy). 
    */

   private int type;
   /**
    * Boolean value indicating Enabled or Disabled state of the Realm. 
    */

   private boolean enabled;
   /**
    * Boolean value indicating Allow/Disallow state for Outbound caching for 
    * Cross domain trusts. 
    */

   private boolean allowOutboundCD;
   /**
    * UUID of the deployment. 
    */

   private String deploymentUUID = null;

   /**
    * Name of the remote Realm administrator. 
    */

   private String externalRealmAdmin = null;

   /**
    * Detailed Info about the Realm Trust. 
    */

   private String notes = null;

   /**
    * Deployment Trust Certificate. 
    */

   private String deploymentCert = null;

   /**
    * Deployment Certificate Id. 
    */

   private String deploymentCertId = null;

   /**
    * Name of the remote Realm. 
    */

   private String externalRealmName = null;

   /**
    * Unique Primary name of the local instance. 
    */

   private String primaryName = null;


   /**
    * last modified date for this object. 
    */

   private Date lastModifiedOn = null;

   /**
    * last modified by (user) information for this object.
    * This field references principle id of the admin who 
    * updated this object last. 
    */

   private String lastModifiedBy = null;

   /**
    * Security domain guid information. 
    */
   private String securityDomainGuid = null;

   /**
    * Remote principal SecurityDomain guid information. 
    */
   private String remotePrincipalSDGuid = null;

   /**
    * TrustDomains related to the Realm Trust. 
    */
   private TrustDomainDTO[] trustDomainDTOs;

   /**
    * TrustInstances related to the Realm Trust. 
    */
   private TrustInstanceDTO[] trustInstanceDTOs;

/** 
 * Secret for outbound trust with the remote realm
 */
   private byte[] realmSecret;

   
  /**
   * Constructor. 
   */
   public TrustDTO() { }


   /**
    * Returns the rowVersion.
    * @return int
    */
   public int getRowVersion() {
      return rowVersion;
   }

   /**
    * Sets the rowVersion.
    * @param rowVersion The rowVersion to set
    */
   public void setRowVersion(int rowVersion) {
      this.rowVersion = rowVersion;
   }



   /**
    * Returns the lastModifiedBy.
    * @return String
    */
   public String getLastModifiedBy() {
      return lastModifiedBy;
   }

   /**
    * Sets the lastModifiedBy.
    * @param lastModifiedBy The lastModifiedBy to set
    */
   public void setLastModifiedBy(String lastModifiedBy) {
      this.lastModifiedBy = lastModifiedBy;
   }

   /**
    * Returns the lastModifiedOn.
    * @return Date
    */
   public Date getLastModifiedOn() {
      return lastModifiedOn;
   }

   /**
    * Sets the lastModifiedOn.
    * @param lastModifiedOn The lastModifiedOn to set
    */
   public void setLastModifiedOn(Date lastModifiedOn) {
      this.lastModifiedOn = lastModifiedOn;
   }

   /**
    * Returns the name of the local realm.
    * @return String
    */
   public String getName() {
      return name;
   }

   /**
    * Sets the name of the local realm.
    * @param name name of the local realm
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Returns the notes - a description about the realm
    * @return String
    */
   public String getNotes() {
      return notes;
   }

   /**
    * Sets a description about the realm
    * @param notes  description about the realm
    */
   public void setNotes(String notes) {
      this.notes = notes;
   }

   /**
    * Returns the stored array itself, so changes made by the caller to its bytes show through this
    * object.
    */
   public byte[] getRealmSecret() {
      return realmSecret;
   }

   /**
    * @param realmSecret The realmSecret to set.
    */
   public void setRealmSecret(byte[] realmSecret) {
      // Keeps a reference to the caller's array rather than a copy.
      this.realmSecret = realmSecret;
   }

   public String getDeploymentCert() {
      return deploymentCert;
   }

   /**
    * @param deploymentCert The deploymentCert to set.
    */
   public void setDeploymentCert(String deploymentCert) {
      this.deploymentCert = deploymentCert;
   }


/**
* @param a_depCertId The deploymentCert Id to set.
*/
  public void setDeploymentCertId(String a_depCertId)
  {
      this.deploymentCertId = a_depCertId;
  }

  /**
   * @return deploymentCertId Deployment cert id.
   */
   public String getDeploymentCertId()
   {
       return deploymentCertId;
   }

   public String getExternalRealmName() {
      return externalRealmName;
   }

   public void setExternalRealmName(String realmName) {
      this.externalRealmName = realmName;
   }

   public String getPrimaryName() {
      return primaryName;
   }

   public void setPrimaryName(String primaryName) {
      this.primaryName = primaryName;
   }

   public String getGuid() {
      return guid;
   }

   /**
    * @param guid The guid to set.
    */
   public void setGuid(String guid) {
      this.guid = guid;
   }

   /**
    * @return the GUID of the SecurityDomain of this Trust
    */
   public String getSecurityDomainGuid()
   {
       return securityDomainGuid;
   }

   public void setSecurityDomainGuid(String a_guid)
   {
       this.securityDomainGuid = a_guid;
   }

   /**
    * @return the GUID of the Remote Principal SecurityDomain of this Trust
    */
   public String getRemotePrincipalSDGuid()
   {
       return remotePrincipalSDGuid;
   }

   public void setRemotePrincipalSDGuid(String a_guid)
   {
       this.remotePrincipalSDGuid = a_guid;
   }

   public boolean isAllowOutboundCD() {
      return allowOutboundCD;
   }

   /**
    * @param allowOutboundCD The allowOutboundCD to set.
    */
   public void setAllowOutboundCD(boolean allowOutboundCD) {
      this.allowOutboundCD = allowOutboundCD;
   }


   public String getExternalRealmAdmin() {
      return externalRealmAdmin;
   }

   public void setExternalRealmAdmin(String externalRealmAdmin) {
      this.externalRealmAdmin = externalRealmAdmin;
   }

   public boolean isEnabled() {
      return enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }


   /**
    * Expected to hold TRUST_TYPE_MODERN or TRUST_TYPE_LEGACY; any int is accepted here without a
    * check.
    */
   public int getType() {
      return type;
   }

   public void setType(int type) {
      this.type = type;
   }


   /**
    * Get the UUID of this deployment
    */
   public String getDeploymentUUID() {
      return this.deploymentUUID;
   }

   /**
    * Set the UUID of this deployment
    *
    * @param deploymentUUID
    */
   public void setDeploymentUUID(String deploymentUUID) {
      this.deploymentUUID = deploymentUUID;
   }

     /**
      * Fetch the TrustDomainDTOs Realm Known domains
      * @return TrustDomainDTO[] Realm Known domains
      */
   public TrustDomainDTO[] getTrustDomainDTOs()
   {
      // Returns the stored array itself, which may be null when never set.
      return this.trustDomainDTOs;
   }

   /**
    * Set the TrustDomainDTO array with the Realm Known domains
    * @param a_trustDomains TrustDomainDTO[] Realm Known domains
    */
   public void setTrustDomainDTOs(TrustDomainDTO[] a_trustDomains)
   {
      this.trustDomainDTOs = a_trustDomains;
   }

   /**
    * Fetch the TrustInstance Realm Trust Instance
    * @return TrustInstanceDTO[] Realm Trust Instance
    */
   public TrustInstanceDTO[] getTrustInstanceDTOs()
   {
      return this.trustInstanceDTOs;
   }

   /**
    * Set the TrustInstanceDTO with the Realm Trust Instances
    * @param a_trustInstances TrustInstanceDTO[] Realm Trust Instances
    */
   public void setTrustInstanceDTOs(TrustInstanceDTO[] a_trustInstances)
   {
      // Replaces the whole set; getTrustInstanceDTOsWithType filters this same array.
      this.trustInstanceDTOs = a_trustInstances;
   }

   /**
    * Fetch the TrustInstanceDTOs based on TrustInstance Type(Preferred,Failover)
    * @return TrustInstanceDTO[] Realm Trust Instances
    */
   public TrustInstanceDTO[] getTrustInstanceDTOsWithType(int a_type)
   {
      // Returns null only when no instance array is set; a set array with no instance of the
      // requested type gives an empty array instead.
      if (this.trustInstanceDTOs == null)
        return null;
      ArrayList trustInstances = new ArrayList();
      int length = this.trustInstanceDTOs.length;
      for (int i = 0; i < length; i++)
      {
         // Compares against the TYPE_ constants of TrustInstanceDTO; a null element in the array
         // would throw NullPointerException here.
         if (this.trustInstanceDTOs[i].getType() == a_type)
            trustInstances.add(this.trustInstanceDTOs[i]);
      }
      // The result array is sized exactly to the matches, so for 3 instances of which 2 match
      // a_type the result has length 2 and the original order is kept.
      TrustInstanceDTO[] retVal = new TrustInstanceDTO[trustInstances.size()];
      trustInstances.toArray(retVal);
      return retVal;
   }

}
