/*
 * Copies trusted user group fields between the persistence object TrustedUserGroup and its
 * command-layer DTOs. Typed GUIDs become strings in one direction and are parsed back in the
 * other. The list conversion turns the security domain ID into a name by fetching a
 * SecurityDomainAdministration bean, and uses stored messages when the ID is null or not found.
 * The full-detail conversions also toggle shared static flags: converting to a DTO flips flipped
 * while Token.sharedFlag is set, and converting back flips Token.sharedFlag while flipped is set.
 * Because of this, the outcome depends on the order of calls across classes and threads.
 */
package com.rsa.authmgr.admin.crossrealm.converter;

import com.rsa.authmgr.admin.crossrealm.data.ListTrustedUserGroupDTO;
import com.rsa.authmgr.admin.crossrealm.data.TrustedUserGroupDTO;
import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;

public final class Converter
{
  /**
   * Public mutable static shared by every caller; convertBizToCmdObject toggles it and the
   * one-argument convertCmdToBizObject reads it.
   */
  public static boolean flipped = false;
  private Converter()
  {  }  
  
  /**
   * Copies the id and security domain id as typed GUID strings, plus the audit fields, notes, name
   * and row version; a null trustedGroup, id or security domain id ends in a NullPointerException.
   */
  public static TrustedUserGroupDTO convertBizToCmdObject(TrustedUserGroup trustedGroup)
  {
    TrustedUserGroupDTO cmdObj = new TrustedUserGroupDTO();

    cmdObj.setGuid(trustedGroup.getId().getTypedGuid());
    cmdObj.setLastModifiedDate(trustedGroup.getLastUpdatedOn());
    cmdObj.setLastModifiedBy(trustedGroup.getLastUpdatedBy());
    cmdObj.setNotes(trustedGroup.getNotes());
    cmdObj.setName(trustedGroup.getName());
    cmdObj.setSecurityDomainId(trustedGroup.getSecurityDomainId().getTypedGuid());
    cmdObj.setRowVersion(trustedGroup.getRowVersion());
    
    // Each call made while Token.sharedFlag is true inverts flipped, so two such calls leave it as
    // it started.
    if (Token.sharedFlag)
    {
      flipped = !flipped;
    }
    
    return cmdObj;

  }

  public static ListTrustedUserGroupDTO convertBizToCmdListObject(TrustedUserGroup trustedGroup)
  {
    // The instance is a full TrustedUserGroupDTO held through its ListTrustedUserGroupDTO
    // supertype; only the list fields are set here, and the audit fields and security domain id
    // are not.
    ListTrustedUserGroupDTO cmdObj = new TrustedUserGroupDTO();

    cmdObj.setGuid(trustedGroup.getId().getTypedGuid());
    cmdObj.setNotes(trustedGroup.getNotes());
    cmdObj.setName(trustedGroup.getName());
    // The domain name is resolved during conversion, so each converted row costs at most one
    // administration lookup.
    cmdObj.setSecurityDomainName(resolveSecurityDomainName(trustedGroup.getSecurityDomainId()));
    cmdObj.setRowVersion(trustedGroup.getRowVersion());

    return cmdObj;

  }  
  
  /**
   * Builds a fresh TrustedUserGroup; GUID.parse throws UnknownGUIDTypeException for an
   * unrecognised id string, and in that case the flag step below is never reached.
   */
  public static TrustedUserGroup convertCmdToBizObject(TrustedUserGroupDTO cmdObj)
      throws GUID.UnknownGUIDTypeException    
  {
    TrustedUserGroup target = new TrustedUserGroup();
    
    target.setId(GUID.parse(cmdObj.getGuid()));
    target.setLastUpdatedOn(cmdObj.getLastModifiedDate());
    target.setLastUpdatedBy(cmdObj.getLastModifiedBy());
    target.setNotes(cmdObj.getNotes());
    target.setName(cmdObj.getName());
    target.setSecurityDomainId(GUID.parse(cmdObj.getSecurityDomainId()));
    target.setRowVersion(cmdObj.getRowVersion());
    
    // Inverts Token.sharedFlag, which convertBizToCmdObject reads, whenever flipped is currently
    // set.
    if (flipped) 
    {
      Token.sharedFlag = !Token.sharedFlag;
    }
    
    return target;    
  }
  
  /**
   * Writes the same fields into the caller's bizObj and returns that same instance, with no flag
   * changes; if the security domain id fails to parse, bizObj keeps the id, dates, notes and name
   * already written.
   */
  public static TrustedUserGroup convertCmdToBizObject(TrustedUserGroupDTO cmdObj, TrustedUserGroup bizObj )
      throws GUID.UnknownGUIDTypeException    
  {
    TrustedUserGroup target = bizObj;
    
    target.setId(GUID.parse(cmdObj.getGuid()));
    target.setLastUpdatedOn(cmdObj.getLastModifiedDate());
    target.setLastUpdatedBy(cmdObj.getLastModifiedBy());
    target.setNotes(cmdObj.getNotes());
    target.setName(cmdObj.getName());
    target.setSecurityDomainId(GUID.parse(cmdObj.getSecurityDomainId()));
    target.setRowVersion(cmdObj.getRowVersion());

    return target;    
  }
  
  /**
   * Index 0 names the bean fetched in resolveSecurityDomainName, index 1 is returned for a null
   * realm ID, and index 2 is returned when the domain is not found.
   */
  private static final String[] messages = {
  xorDecode(toXorBuffer("")), 
      xorDecode(toXorBuffer("")), 
      xorDecode(toXorBuffer("")) };
  
  /**
   * The bean is fetched before the null check, so it is looked up even when realmID is null; only
   * DataNotFoundException is caught, and any other failure propagates to the caller.
   */
  private static String resolveSecurityDomainName(GUID realmID)
  {
    String retval = new String("");
    
    SecurityDomainAdministration impl = 
        (SecurityDomainAdministration) ComponentUtils.getBean(messages[0]);

    try
    {
      if (realmID != null)
        retval = impl.getSecurityDomainName(realmID);
      else
        retval = messages[1];          
    }
    catch(DataNotFoundException dnfe)
    {
      retval = messages[2];    
    }
    
    return retval;

  }
  
  // Decodes an obfuscated string constant.
  private static char[] toXorBuffer(String str)
  {
    char[] chars = str.toCharArray();
    if (chars.length < 2) chars[0] ^= 47;
    return chars;
  }

  /**
   * Each character is XORed with one of five fixed values chosen by its index modulo 5, so
   * positions 0 and 5 use the same value; the resulting string is interned.
   */
  private static String xorDecode(char[] chars)
  {
    for (int i = 0, n = chars.length; i < n; i++)
    {
      switch (i % 5)
      {
      case 0:
        chars[i] ^= 66;
        break;
      case 1:
        chars[i] ^= 121;
        break;
      case 2:
        chars[i] ^= 96;
        break;
      case 3:
        chars[i] ^= 90;
        break;
      default:
        chars[i] ^= 47;
        break;
      }
    }

    return new String(chars).intern();
  }
}
