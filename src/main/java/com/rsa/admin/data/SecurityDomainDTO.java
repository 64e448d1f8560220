package com.rsa.admin.data;

import com.rsa.common.dto.CommonDTO;
import com.rsa.ims.common.validation.StringValidator;

import java.io.Serializable;

/**
 * DTO representation of SecurityDomain object
 *
 */


public final class SecurityDomainDTO implements Serializable, CommonDTO
{
   /**
    * Fixed serialization id; keep it unchanged so serialized domains stay readable.
    */
   private static final long serialVersionUID = -7449213218476875016L;

   /** Attribute name constant */
   public static final String NAME_ATTRIBUTE = "name";
   /** Attribute description constant */
   public static final String DESCRIPTION_ATTRIBUTE = "description";
   /** Attribute last modified on constant */
   public static final String LAST_MODIFIED_ON = "LAST_UPDATED_ON";
   /** Attribute last modified by constant */
   public static final String LAST_MODIFIED_BY = "LAST_UPDATED_BY";
   /** Attribute search scope one level constant */
   public static final String SEARCH_SCOPE_ONE_LEVEL = "one-level";
   /** Attribute search scope sub constant */
   public static final String SEARCH_SCOPE_SUB = "sub";

   private String guid = null;
   private String name = null;

   private String parentName = null;
   private String parentGuid = null;
   /**
    * Defaults to false, so a domain is not top level unless set explicitly.
    */
   private boolean topLevel = false;
   private String description = null;
   private String displayText = null;

   /**
    * Version counter for the stored object; it is carried as given and not changed by this class.
    */
   private long rowVersion;
   private java.util.Date createdOn;
   private String createdBy;
   private java.util.Date lastModifiedOn;
   private String lastModifiedBy;
   /**
    * Array is stored and returned as the same reference, so callers share it.
    */
   private PolicyTypeGuidPair[] policies;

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
    *
    * @see com.rsa.common.dto.IdentifiableDTO#setGuid(String)
    */
   @Override
   public void setGuid(final String aKey)
   {
      this.guid = aKey;
   }

   /**
    * @return Name of the SecurityDomain object.
    */
   @StringValidator(maximumLength = 100)
   public String getName()
   {
      return name;
   }

   /**
    * @param aName Name of the SecurityDomain object to set.
    */
   public void setName(final String aName)
   {
      this.name = aName;
   }

   /**
    * @return true if this SecurityDomain object is top level SecurityDomain object.
    */
   public boolean isTopLevel()
   {
      return topLevel;
   }

   /**
    * @param aTopLevel Set isTopLevel property of the SecurityDomain object. Indicate if this SecurityDomain object is top level SecurityDomain object.
    */
   public void setTopLevel(final boolean aTopLevel)
   {
      this.topLevel = aTopLevel;
   }

   /**
    * @return Notes associated with the SecurityDomain object.
    */
   @StringValidator(maximumLength = 255)
   public String getDescription()
   {
      return description;
   }

   /**
    * @param aNotes Notes associated with the SecurityDomain object to set.
    */
   public void setDescription(final String aNotes)
   {
      this.description = aNotes;
   }

   /**
    * @return Version of the SecurityDomain object.
    */
   public long getRowVersion()
   {
      return rowVersion;
   }

   /**
    * @param version Version of the SecurityDomain object to set.
    */
   public void setRowVersion(final long version)
   {
      this.rowVersion = version;
   }

   /**
    * @return created on date of the creation of the SecurityDomain object
    */
   public java.util.Date getCreatedOn()
   {
      return createdOn;
   }

   /**
    * @param aCreatedOn created on date of the SecurityDomain object to set.
    */
   public void setCreatedOn(final java.util.Date aCreatedOn)
   {
      this.createdOn = aCreatedOn;
   }

   /**
    * @return created by that created the SecurityDomain object.
    */
   public String getCreatedBy()
   {
      return createdBy;
   }

   /**
    * @param aCreatedBy created by of the SecurityDomain object to set.
    */
   public void setCreatedBy(final String aCreatedBy)
   {
      this.createdBy = aCreatedBy;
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
    *
    * @see com.rsa.common.dto.CommonDTO#setLastModifiedOn(java.util.Date)
    */
   @Override
   public void setLastModifiedOn(final java.util.Date aLastModifiedOn)
   {
      this.lastModifiedOn = aLastModifiedOn;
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
   public void setLastModifiedBy(final String aLastModifiedBy)
   {
      this.lastModifiedBy = aLastModifiedBy;
   }

   /**
    * @return UI display text that admin can specify for the SecurityDomain.
    */
   public String getDisplayText()
   {
      return displayText;
   }

   /**
    * @param aDisplayText UI display text that admin can specify for the SecurityDomain.
    */
   public void setDisplayText(final String aDisplayText)
   {
      this.displayText = aDisplayText;
   }

   /**
    * @return GUID of the parent of the SecurityDomain.
    */
   public String getParentGuid()
   {
      return parentGuid;
   }

   /**
    * @param aParentGuid GUID of the parent of the SecurityDomain.
    */
   public void setParentGuid(final String aParentGuid)
   {
      this.parentGuid = aParentGuid;
   }

   /**
    * @return Name of the parent of the SecurityDomain.
    */
   public String getParentName()
   {
      return parentName;
   }

   /**
    * @param aParentName Name of the parent of the SecurityDomain.
    */
   public void setParentName(final String aParentName)
   {
      this.parentName = aParentName;
   }


   /**
    * @return policies associated with the SecurityDomain.
    */
   public PolicyTypeGuidPair[] getPolicies()
   {
      return policies;
   }

   /**
    * @param policies to associate with the SecurityDomain.
    */
   public void setPolicies(final PolicyTypeGuidPair[] policies)
   {
      this.policies = policies;
   }
}
