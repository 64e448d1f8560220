package com.rsa.admin;

import com.rsa.admin.data.RealmModificationDTO;
import com.rsa.admin.data.SecurityDomainDTO;
import com.rsa.common.GUID;
import com.rsa.common.GUID.UnknownGUIDTypeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.ims.admin.SecurityDomain;

/**
 * Utility class to convert between DTO and BIZ objects for manipulating domains.
 *
 */
final class SecurityDomainConverter
{
   /**
    * Serial id.
    */
   private static final long serialVersionUID = 1L;


   /**
    * Gets a SecurityDomain object.
    * @param cmdDto cmd dto object
    * @return SecurityDoman biz object
    * @throws UnknownGUIDTypeException UnknownGuidTypeException 
    * thrown when instance could not be gotten from guid parameter.
    */
   public static SecurityDomain getBizDTO(SecurityDomainDTO cmdDto) throws UnknownGUIDTypeException
   {
      // Builds a new business object on every call; nothing is shared with the command DTO except
      // the referenced field values.
      SecurityDomain bizDto = new SecurityDomain();

      // A null guid is passed through as a null key instead of being parsed, so a DTO for a domain
      // that is not yet stored can still be converted.
      if (null == cmdDto.getGuid())
      {
         bizDto.setKey(null);
      }
      else
      {
         // A non-null guid string must carry a type GUID.parse recognises, otherwise
         // UnknownGUIDTypeException escapes to the caller.
         bizDto.setKey(GUID.parse(cmdDto.getGuid()));
      }

      bizDto.setName(cmdDto.getName());
      bizDto.setTopLevel(cmdDto.isTopLevel());
      bizDto.setRowVersion(cmdDto.getRowVersion());
      bizDto.setDescription(cmdDto.getDescription());
      bizDto.setUpdatedOn(cmdDto.getLastModifiedOn());
      bizDto.setUpdatedBy(cmdDto.getLastModifiedBy());

      // The parent fields depend only on the top-level flag: a top-level domain always gets null
      // parent id and name, even if the DTO carries a parent guid.
      if (cmdDto.isTopLevel())
      {
         bizDto.setParentId(null);
         bizDto.setParentName(null);
      }
      else
      {
         // For a non-top-level domain the parent guid is parsed without a null check, so the DTO
         // must supply one.
         bizDto.setParentId(GUID.parse(cmdDto.getParentGuid()));
         bizDto.setParentName(cmdDto.getParentName());
      }

      return bizDto;
   }


   /**
    * Gets a SecurityDomainDTO object.
    * @param bizDTO bizDTO object
    * @return SecurityDomainDTO cmd dto object
    */
   public static SecurityDomainDTO getCmdDTO(SecurityDomain bizDTO)
   {
      SecurityDomainDTO cmdDTO = new SecurityDomainDTO();
      cmdDTO.setDescription(bizDTO.getDescription());
      cmdDTO.setDisplayText(null);
      // The business object must have a key here; unlike getBizDTO, a null key is not tolerated in
      // this direction.
      cmdDTO.setGuid(bizDTO.getKey().getTypedGuid());
      cmdDTO.setLastModifiedBy(bizDTO.getUpdatedBy());
      cmdDTO.setLastModifiedOn(bizDTO.getUpdatedOn());
      cmdDTO.setName(bizDTO.getName());
      cmdDTO.setDisplayText(null);
      cmdDTO.setTopLevel(bizDTO.isTopLevel());
      cmdDTO.setRowVersion(bizDTO.getRowVersion());

      // Mirrors getBizDTO: parent fields are cleared for a top-level domain and copied otherwise.
      if (bizDTO.isTopLevel())
      {
         cmdDTO.setParentGuid(null);
         cmdDTO.setParentName(null);
      }
      else
      {
         // A non-top-level domain must have a parent id, since getTypedGuid is called on it
         // directly.
         cmdDTO.setParentGuid(bizDTO.getParentId().getTypedGuid());
         cmdDTO.setParentName(bizDTO.getParentName());
      }

      return cmdDTO;
   }


   /**
    * Gets identity source guid object from name-value pair.
    * @param nameValuePair name-value pair
    * @return guid corresponding to id source
    * @throws InvalidArgumentException thrown when argument is invalid.
    * @throws UnknownGUIDTypeException UnknownGuidTypeException 
    * thrown when instance could not be gotten from guid parameter.
    */
   public static GUID extractIdentSrcGuidNameValuePair(NameValuePair nameValuePair) throws InvalidArgumentException,
         UnknownGUIDTypeException
   {
      // The identity source guid is carried in the name half of the pair; the value half holds the
      // delete flag, read by extractIdentSrcDelFlagNameValuePair.
      Object obj = nameValuePair.getName();

      // Checks run in order null, then type, then parse, so each case gets its own message key.
      if (null == obj)
      {
         throw new InvalidArgumentException("Null value on identity source NameValue parameter", //$NON-NLS-1$
               "SECURITY_DOMAIN_IDENTSRC_REQD"); //$NON-NLS-1$
      }

      if (!(obj instanceof String))
      {
         throw new InvalidArgumentException("Expected String type for name arg of NameValue pair", //$NON-NLS-1$
               "SECURITY_DOMAIN_INVALID_IDENTSRC_NAME_TYPE", //$NON-NLS-1$
               new String[] { obj.getClass().toString() });
      }

      // Parsing can fail two ways: an unknown type throws UnknownGUIDTypeException, while a null
      // result becomes an InvalidArgumentException.
      GUID guid = GUID.parse((String) obj);
      if (null == guid)
      {
         throw new InvalidArgumentException("Invalid typed identity source guid", //$NON-NLS-1$
               "SECURITY_DOMAIN_IDENTSRC_INVALID_GUID"); //$NON-NLS-1$
      }

      return guid;
   }


   /**
    * Gets delete flag from name-value pair.
    * @param nameValuePair name-value pair
    * @return true if delete flag is set to true.
    * @throws InvalidArgumentException InvalidArgumentException 
    * thrown when argument is invalid.
    */
   public static boolean extractIdentSrcDelFlagNameValuePair(NameValuePair nameValuePair)
         throws InvalidArgumentException
   {
      // Only a Boolean value is accepted; strings such as "true" are rejected with the
      // type-mismatch key rather than converted.
      Object obj = nameValuePair.getValue();

      if (null == obj)
      {
         throw new InvalidArgumentException("Null value on value of identity source NameValuePair", //$NON-NLS-1$
               "SECURITY_DOMAIN_IDENTSRC_ACTION_REQD"); //$NON-NLS-1$
      }

      if (!(obj instanceof java.lang.Boolean))
      {
         throw new InvalidArgumentException(
               "Expected Boolean type for deleteFlag of identity source NameValuePair", //$NON-NLS-1$
               "SECURITY_DOMAIN_INVALID_IDENTSRC_ARG_TYPE", //$NON-NLS-1$
               new String[] { obj.getClass().toString() });
      }

      return ((Boolean) obj).booleanValue();
   }


   /**
    * Gets GUID from string guid.
    * @param identSrcGuid string value of the GUID
    * @return guid instance created from guid string
    * @throws InvalidArgumentException InvalidArgumentException 
    * thrown when argument is invalid.
    * @throws UnknownGUIDTypeException UnknownGuidTypeException 
    * thrown when instance could not be gotten from guid parameter.
    */
   public static GUID extractIdentSrcGuid(String identSrcGuid) throws InvalidArgumentException, UnknownGUIDTypeException
   {
      // Same rules as extractIdentSrcGuidNameValuePair but for a plain string, and with the same
      // message keys.
      if (null == identSrcGuid)
      {
         throw new InvalidArgumentException("Identity source GUID is null", //$NON-NLS-1$
               "SECURITY_DOMAIN_IDENTSRC_REQD"); //$NON-NLS-1$
      }

      GUID guid = GUID.parse(identSrcGuid);
      if (null == guid)
      {
         throw new InvalidArgumentException("Invalid typed identity source guid", //$NON-NLS-1$
               "SECURITY_DOMAIN_IDENTSRC_INVALID_GUID"); //$NON-NLS-1$
      }

      return guid;
   }


   /**
    * Gets the number of identity sources to unlink.
    * @param dto dto
    * @return number of identity sources to have access unlinked.
    */
   public static int identSrcUnlinkCount(RealmModificationDTO dto)
   {
      String[] unlinkIdentitySources = dto.getUnlinkIdentitySources();
      NameValuePair[] unlinkIdentitySrc = dto.getUnlinkIdentitySrc();

      // The two unlink arrays are alternatives, not summed: a non-empty string array wins and the
      // pair array is counted only when the first is null or empty. Given 2 strings and 3 pairs
      // the result is 2.
      if (unlinkIdentitySources != null && unlinkIdentitySources.length > 0)
      {
         return unlinkIdentitySources.length;
      }
      else if (unlinkIdentitySrc != null && unlinkIdentitySrc.length > 0)
      {
         return unlinkIdentitySrc.length;
      }
      else
      {
         return 0;
      }
   }


   /**
    * Gets total number of identity sources to link.
    * @param dto dto
    * @return number of identity sources to have access linked.
    */
   public static int identSrcLinkCount(RealmModificationDTO dto)
   {
      String[] linkIdentitySrc = dto.getLinkIdentitySrc();

      // A null link array counts as zero links rather than failing.
      if (null == linkIdentitySrc)
      {
         return 0;
      }
      return linkIdentitySrc.length;
   }


   /**
    * No public instance can exist for this utility class.
    */
   private SecurityDomainConverter()
   {
      // no public instances can exist for this utility class
   }
}
