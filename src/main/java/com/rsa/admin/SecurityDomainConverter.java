package com.rsa.admin;

import com.rsa.admin.data.RealmModificationDTO;
import com.rsa.admin.data.SecurityDomainDTO;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.ims.admin.SecurityDomain;

/**
 * Converts between command-layer and business-layer DTO (Data Transfer Object) objects.
 *
 */
final class SecurityDomainConverter
{

  private static final long serialVersionUID = 1L;

  // -------- Static Methods --------

  /**
   * Converts a command-layer DTO to a business-layer DTO.
   *
   * @param cmdDTO the command-layer DTO to be converted.
   * @return a business-layer DTO, converted from the command-layer DTO.
   */
  public static SecurityDomain getBizDTO(
    SecurityDomainDTO cmdDTO)
    throws GUID.UnknownGUIDTypeException
  {
    // Throws if the GUID is set but cannot be parsed, or if a non-top-level domain has an
    // unparseable parent GUID.
    com.rsa.ims.admin.SecurityDomain bizDTO =
      new com.rsa.ims.admin.SecurityDomain();

    if (null == cmdDTO.getGuid()) {
        bizDTO.setKey (null);
    }
    else {
        bizDTO.setKey (GUID.parse(cmdDTO.getGuid()));
    }

    bizDTO.setName(cmdDTO.getName());
    bizDTO.setTopLevel(cmdDTO.isTopLevel());
    bizDTO.setRowVersion(cmdDTO.getRowVersion());
    bizDTO.setDescription(cmdDTO.getDescription());
    bizDTO.setUpdatedOn(cmdDTO.getLastModifiedOn());
    bizDTO.setUpdatedBy(cmdDTO.getLastModifiedBy());

    // For top-level domains the parent fields are always cleared, whatever values the command DTO
    // holds.
    if (cmdDTO.isTopLevel()) {

    	bizDTO.setParentId(null);
    	bizDTO.setParentName(null);
    }
    else {

    	bizDTO.setParentId(
    			GUID.parse(cmdDTO.getParentGuid()));

    	bizDTO.setParentName(cmdDTO.getParentName());
    }

    return bizDTO;
  }

  /**
   * Converts a business-layer DTO to a command-layer DTO.
   *
   * @param bizDTO the business-layer DTO to be converted.
   * @return a command-layer DTO, converted from the business-layer DTO.
   */
  public static SecurityDomainDTO getCmdDTO(
    SecurityDomain bizDTO)
  {
    final SecurityDomainDTO cmdDTO = new SecurityDomainDTO();

    cmdDTO.setDescription(bizDTO.getDescription());
    cmdDTO.setDisplayText(null);
    // Assumes the business object has a key; a null key fails here with a NullPointerException.
    cmdDTO.setGuid (bizDTO.getKey().getTypedGuid());
    cmdDTO.setLastModifiedBy(bizDTO.getUpdatedBy());
    cmdDTO.setLastModifiedOn(bizDTO.getUpdatedOn());
    cmdDTO.setName(bizDTO.getName());
    cmdDTO.setDisplayText(null);
    cmdDTO.setTopLevel(bizDTO.isTopLevel());
    cmdDTO.setRowVersion(bizDTO.getRowVersion());

    if ( bizDTO.isTopLevel() ) {

    	cmdDTO.setParentGuid(null);
    	cmdDTO.setParentName(null);
    }
    else {

    	// A non-top-level domain must have a parent id, otherwise this line fails with a
    	// NullPointerException.
    	cmdDTO.setParentGuid(bizDTO.getParentId().getTypedGuid());
    	cmdDTO.setParentName(bizDTO.getParentName());
    }

    return cmdDTO;
  }

  /**
   * Extracts the identity source GUID from the name of a business-layer
   * NameValue pair.
   * 
   * @param nv
   *            the NameValuePair object passed in by the admin client
   * @return the identity source GUID to be added or deleted
   */
  public static GUID extractIdentSrcGuidNameValuePair(NameValuePair nv)
      throws InvalidArgumentException, GUID.UnknownGUIDTypeException {

    // name arg
    Object nameObj = nv.getName();

    if (null == nameObj) {
      throw new InvalidArgumentException(
          "Null value on identity source NameValue parameter",
          "SECURITY_DOMAIN_IDENTSRC_REQD");
    }

    // The name must be a String because it is parsed as a typed GUID; other types are rejected,
    // and the message names the actual class.
    if (false == (nameObj instanceof String)) {
      throw new InvalidArgumentException(
          "Expected String type for name arg of NameValue pair",
          "SECURITY_DOMAIN_INVALID_IDENTSRC_NAME_TYPE", new String[] { nameObj
              .getClass().toString() });
    }

    // will throw UnknownGUIDTypeException exception if the incoming parameter is
    // not a valid identity source GUID string
    final GUID identGuid = GUID.parse((String) nameObj);

    // A null result from parse is turned into an argument error, so callers never receive a null
    // GUID.
    if (null == identGuid) {
      throw new InvalidArgumentException(
          "Invalid typed identity source guid",
          "SECURITY_DOMAIN_IDENTSRC_INVALID_GUID");
    }

    return identGuid;
  }

  /**
   * Extracts the add/delete flag from the value of a business-layer
   * NameValue pair.
   * 
   * @param nv
   *            the NameValuePair object passed in by the admin client
   * @return the add/delete action to perfrom on the identty source linkage
   */
  public static boolean extractIdentSrcDelFlagNameValuePair(NameValuePair nv)
      throws InvalidArgumentException {

    // value arg
    Object argObj = nv.getValue();

    if (null == argObj) {
      throw new InvalidArgumentException(
          "Null value on value of identity source NameValuePair",
          "SECURITY_DOMAIN_IDENTSRC_ACTION_REQD");
    }

    // The value must be a Boolean, and its value is returned as the add or delete flag for the
    // identity source.
    if (false == (argObj instanceof Boolean)) {
      throw new InvalidArgumentException(
          "Expected Boolean type for deleteFlag of identity source NameValuePair",
          "SECURITY_DOMAIN_INVALID_IDENTSRC_ARG_TYPE", new String[] { argObj
              .getClass().toString() });
    }

    // add or delete a certain identity source
    return ((Boolean) argObj).booleanValue();
  }

  /**
   * Converts a String type identity source GUID into the GUID class (typed GUID at
   * the command layer)
   * 
   * @param id
   *            the identity source GUID to link/unlink
   * @return the GUID of the identity source to link/unlink
   */
  public static GUID extractIdentSrcGuid(String id)
                  throws InvalidArgumentException, GUID.UnknownGUIDTypeException {

      if (null == id) {
          throw new InvalidArgumentException(
                  "Identity source GUID is null",
                  "SECURITY_DOMAIN_IDENTSRC_REQD");
      }

      // will throw UnknownGUIDTypeException exception if the incoming parameter is
      // not a valid identity source GUID string
      final GUID identGuid = GUID.parse(id);

      // A null result from parse is turned into an argument error, so callers never receive a null
      // GUID.
      if (null == identGuid) {
          throw new InvalidArgumentException(
                  "Invalid typed identity source guid",
                  "SECURITY_DOMAIN_IDENTSRC_INVALID_GUID");
      }

      return identGuid;
  }

  /**
   * Returns the count of the identify sources to unlink to protect against
   * if both the string and namevalue pair versions which look identity
   * source GUID's are filled out in the security domain DTO.
   * 
   * @param realm the security domain realm modifications
   * @return the count of identity sources to unlink (string or namevalue pair)
   */
  public static int identSrcUnlinkCount(RealmModificationDTO realm) {

    final String[] unlinkIdentitySources = realm.getUnlinkIdentitySources();
    final NameValuePair[] unlinkIdentitySrc = realm.getUnlinkIdentitySrc();

    // If the String array is non-empty, its length is returned and the pair array is not counted,
    // so entries given both ways are counted only once.
    if (unlinkIdentitySources != null &&
        unlinkIdentitySources.length > 0) {
      return unlinkIdentitySources.length;
    }
    else if (unlinkIdentitySrc != null &&
             unlinkIdentitySrc.length > 0) {
      return unlinkIdentitySrc.length;
    }
    else {
      return 0;
    }
  }

  /**
   * Returns the count of the identify sources to link
   * 
   * @param realm the security domain realm modifications
   * @return the count of identity sources to link
   */
  public static int identSrcLinkCount(RealmModificationDTO realm) {

    final String[] linkIdentitySrc = realm.getLinkIdentitySrc();

    // A null array counts as zero identity sources to link.
    if (null == linkIdentitySrc) {
      return 0;
    }
    else {
      return linkIdentitySrc.length;
    }
  }

  /**
   * Constructor for SecurityDomainConverter.  Private to prevent instances
   * of this class from being made elsewhere.
   */
  private SecurityDomainConverter() { }


}
