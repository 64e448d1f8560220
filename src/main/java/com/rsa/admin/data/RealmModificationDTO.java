package com.rsa.admin.data;

import com.rsa.common.NameValuePair;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NullValidator;

import java.io.Serializable;

/**
 * Data transfer object describing modifications of a realm.
 */
public class RealmModificationDTO implements Serializable
{
   /**
    * Fixed serialization id; changing it breaks deserialization of instances written with the
    * current value.
    */
   private static final long serialVersionUID = -104816675636842724L;

   private SecurityDomainDTO topLevelDomain = null;
   /**
    * Older form of the unlink list, holding name/value pairs instead of plain GUID strings.
    */
   private NameValuePair[] unlinkIdentitySrc = null;
   /** The unique ids, i.e. GUIDs, of the identity sources to unlink. */
   private String[] unlinkIdentitySources = null;
   /** The unique IDs, i.e. GUIDs, of the identity sources to link up with the given Security Domain object. */
   private String[] linkIdentitySrc = null;


   /**
    * Clears every field back to null so the instance can be filled again from scratch.
    */
   public void reset()
   {
      topLevelDomain = null;
      unlinkIdentitySources = null;
      unlinkIdentitySrc = null;
      linkIdentitySrc = null;
   }

   /**
    * Checks if the top level domain is set with a name and a GUID and none of the set arrays is empty.
    *
    * @return true if the dto is populated.
    */
   public boolean checkPopulated()
   {
      // All three of name and GUID must be present on the top level domain; any missing one makes
      // the whole DTO unpopulated regardless of the arrays.
      if((topLevelDomain != null) && (topLevelDomain.getName() != null) && (topLevelDomain.getGuid() != null))
      {
         // Each array is optional: null passes, but a non-null array with zero elements fails the
         // check.
         if(linkIdentitySrc != null)
         {
            // An empty array not allowed
            if(linkIdentitySrc.length == 0)
               return false;
         }
         if(unlinkIdentitySrc != null)
         {
            // An empty array not allowed
            if(unlinkIdentitySrc.length == 0)
               return false;
         }
         if(unlinkIdentitySources != null)
         {
            // An empty array not allowed
            if(unlinkIdentitySources.length == 0)
               return false;
         }
         // Reached only when the domain is complete and every set array holds at least one
         // element, even if all arrays are null.
         return true;
      }
      else
         return false;
   }

   /**
    * @return Returns the topLevelDomain.
    */
   @CompositeValidator(excludeFields = "")
   @NullValidator
   public SecurityDomainDTO getTopLevelDomain()
   {
      return topLevelDomain;
   }

   /**
    * @param domain The topLevelDomain to set.
    */
   public void setTopLevelDomain(final SecurityDomainDTO domain)
   {
      this.topLevelDomain = domain;
   }

   /**
    * @return Returns the linked identity sources.
    */
   @GUIDValidator(allowNull = true)
   public String[] getLinkIdentitySrc()
   {
      return linkIdentitySrc;
   }

   /**
    * @param linkSrcs The array of unique IDs of the linked identity sources.
    */
   public void setLinkIdentitySrc(final String[] linkSrcs)
   {
      this.linkIdentitySrc = linkSrcs;
   }

   /**
    * @return Returns the unlinked identity sources.
    */
   @Deprecated
   public NameValuePair[] getUnlinkIdentitySrc()
   {
      return unlinkIdentitySrc;
   }

   /**
    * @param unlinkSrcs The unlinked identity sources to set.
    */
   @Deprecated
   public void setUnlinkIdentitySrc(final NameValuePair[] unlinkSrcs)
   {
      this.unlinkIdentitySrc = unlinkSrcs;
   }

   /**
    * @return Returns the unlinkIdentitySources.
    */
   @GUIDValidator(allowNull = true)
   public String[] getUnlinkIdentitySources()
   {
      return unlinkIdentitySources;
   }

   /**
    * @param unlinkIdentitySources array of unique ids (GUIDs) for unlinking identity sources.
    */
   public void setUnlinkIdentitySources(final String[] unlinkIdentitySources)
   {
      this.unlinkIdentitySources = unlinkIdentitySources;
   }

}
