/*
 * Converts one imported token record into a new Token entity ready to persist. createToken copies
 * the record's scalar fields, derives the token type from the form factor, sizes and fills the
 * seed, and sets event counters and audit fields. It then fills two collections on the token. The
 * plain attribute set mirrors the record's name/value map. The attribute-value set links each
 * value to an attribute definition: for token type 4 a soft token device type is resolved first,
 * and when no definition matches, a new one is added to a default category.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.attributemgt.AMAttributeCategoryAdministration;
import com.rsa.authmgr.internal.admin.attributemgt.AttributeDefinitionAdministration;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeCategory;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeDefinition;
import com.rsa.authmgr.internal.admin.attributemgt.dal.TokenAttributeValue;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenAttribute;
import com.rsa.authmgr.internal.token.aes.TokenRecord;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.security.SecurityContext;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class ImportUtilities {

   public static int index;

   /**
    * Each entry passes its literal through toXorChars and then xorDecode when the class
    * initializes. The rest of the class reads entries only by index, as exception messages,
    * attribute keys, a bean name, a category name and default device family values.
    */
   private static final String[] stringTable = new String[] {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
   };

   /**
    * Do not instantiate
    */
   private ImportUtilities()
   {
   }

   /**
    * The token type is computed before the seed step because type 4 takes a random seed instead of
    * the record's. The seed length must be set before setTokenAttributeValues, whose device type
    * fallback branches on it. Throws InvalidArgumentException for a form factor failing the bit
    * check, an algorithm other than 0, 1 or 2, a crypto failure, or a failed device type lookup.
    */
   public static Token createToken(TokenRecord tokenRecord, GUID securityDomainId) throws InvalidArgumentException
   {
      Token token = new Token();

      // Every import gets a fresh identifier; no value from the record is used as the key.
      token.setId(new IMSGUID());

      token.setSerialNumber(tokenRecord.getSN());
      token.setCtkipCapable(tokenRecord.isCtkipCapable());
      token.setPrincipalId(null);
      token.setSecurityDomainId(securityDomainId);
      token.setTokenCodeLength((short) tokenRecord.getDigits());
      token.setTokenCodeInterval(tokenRecord.getInterval());
      // Both dates are shifted by the default time zone offset before storing; a null record date
      // stays null.
      token.setTokenShutdownDate(adjustToLocalTime(tokenRecord.getDeath()));
      token.setTokenStartDate(adjustToLocalTime(tokenRecord.getBirth()));
      token.setFirstLogin(true);
      token.setMode(tokenRecord.getMode());
      token.setReplacementMode(0);

      // toTokenType throws before any seed handling when the form factor's high bits are wrong, so
      // no seed work is done for a rejected record.
      token.setTokenType(toTokenType(tokenRecord.getFormFactor(), isEnabled(tokenRecord.getAddPIN())));

      // token seed as byte array
      byte[] seedBytes = tokenRecord.getSeedBytes();

      // Starts at 8 bytes so algorithm 0 needs no change in the switch; setSeedLength later reads
      // the chosen size, 8 or 16.
      byte[] seed = new byte[8];

      try
      {
         // algorithm 0 keeps an 8 byte seed, algorithms 1 and 2 use 16 bytes
         switch (tokenRecord.getAlg())
         {
            case 0:
               break;
            case 1:
            case 2:
               seed = new byte[16];
               break;
            default:
               throw new InvalidArgumentException(stringTable[13], stringTable[8]);
         }
         token.setSeedLength(seed.length);
         if (token.getTokenType() == 4)
         {
            // Type 4 tokens ignore the record's seed bytes and get a new random seed of the same
            // length from the crypto factory's SecureRandom. A CryptoException there becomes the
            // InvalidArgumentException below.
            SecureRandom random = CryptoFactory.getInstance().getSecureRandom();
            byte[] appSeed = new byte[token.getSeedLength()];
            random.nextBytes(appSeed);
            token.setSeed(appSeed);
         }
         else
         {
            // Copies only the leading 8 or 16 bytes of the record seed; System.arraycopy throws
            // IndexOutOfBoundsException if the record holds fewer.
            System.arraycopy(seedBytes, 0, seed, 0, seed.length);
            token.setSeed(seed);
         }
      }
      catch (CryptoException e)
      {
         throw new InvalidArgumentException(stringTable[12], stringTable[14]);
      }

      // always null
      token.setPin(null);

      token.setNewPinMode(true);
      // The challenge is one fixed table entry, the same for every imported token.
      token.setChallenge(stringTable[17]);

      // Record flags are ints, and each becomes true only when it equals 1.
      token.setSoftidCopyProtected(isEnabled(tokenRecord.getCopyProtection()));
      token.setPinAdded(isEnabled(tokenRecord.getAddPIN()));
      token.setKeypad(isEnabled(tokenRecord.getKeypad()));
      token.setLocalPin(isEnabled(tokenRecord.getLocalPIN()));
      token.setFormFactor((int) tokenRecord.getFormFactor());

      token.setAlgorithm(tokenRecord.getAlg());

      // Type 4 tokens get a fixed subtype. A 16-byte seed, meaning algorithm 1 or 2, also marks
      // them CTKIP capable whatever the record's flag said.
      if (token.getTokenType() == 4)
      {
         token.setTokenSubtype(stringTable[19]);
         if (token.getSeedLength() == 16)
         {
            token.setCtkipCapable(true);
         }
      }

      token.setAppDefinedSeed(isEnabled(tokenRecord.getAppDerivedSeeds()));
      token.setSmallWindow(tokenRecord.getSmallWin());
      token.setMediumWindow(tokenRecord.getMediumWin());
      token.setLargeWindow(tokenRecord.getLargeWin());
      token.setClockPrecision(tokenRecord.getPrecision());
      token.setSeedProtection(tokenRecord.getProtLevel());

      token.setTimeDerivedSeed(isEnabled(tokenRecord.getTimeDerivedSeeds()));

      // A token is marked site derived exactly when it is not time derived.
      token.setSiteDerivedSeed(!token.isTimeDerivedSeed());
      // Only algorithm 2 takes event counters from the record. Example: current 10 and maximum
      // 1000 gives remaining 990. A maximum of 0 stores the fixed value -100000 instead of a
      // difference.
      if (token.getAlgorithm() == 2)
      {
         int initialToken = tokenRecord.getCurrentCounter();
         int endToken = tokenRecord.getMaxCounter();
         token.setEventTokenCurrentCounter(initialToken);
         token.setEventTokenMaximumCounter(endToken);
         if (endToken == 0)
         {
            token.setEventTokenRemainingCounter(-100000);
         }
         else
         {
            token.setEventTokenRemainingCounter(endToken - initialToken);
         }
      }
      else
      {
         // Other algorithms zero both counters and store the fixed remaining value -500000.
         token.setEventTokenCurrentCounter(0);
         token.setEventTokenMaximumCounter(0);
         token.setEventTokenRemainingCounter(-500000);
      }

      // The attribute is added only when the record has a value for the key; addTokenAttribute
      // also skips empty values.
      String firstAttrValue = tokenRecord.getTokenAttributeValue(stringTable[18]);
      if (firstAttrValue != null)
      {
         addTokenAttribute(stringTable[18], token, tokenRecord);
      }

      String secondAttrValue = tokenRecord.getTokenAttributeValue(stringTable[16]);
      if (secondAttrValue != null)
      {
         addTokenAttribute(stringTable[18], token, tokenRecord);
      }

      // The device type is copied only when present, so a missing key leaves the token's field
      // untouched.
      String softidDeviceType = tokenRecord.getTokenAttributeValue(stringTable[15]);
      if (softidDeviceType != null)
      {
         token.setSoftidDeviceType(tokenRecord.getTokenAttributeValue(stringTable[15]));
      }

      token.setMode(tokenRecord.getMode());
      token.setTokenTempStatusExpiryDate(null);
      token.setLastEaAuth(null);
      token.setTemporaryTokenCode(null);
      token.setLostMode(0);
      Date date = new Date();
      // Needs a current principal in the SecurityContext; the same name is recorded as importer
      // and as last updater.
      String principal = SecurityContext.getCurrentPrincipal().getName();
      token.setImportedOn(date);
      token.setImportedBy(principal);
      token.setLastUpdatedBy(principal);
      token.setLastUpdatedOn(new Date());
      // setTokenAttributes replaces the attribute set wholesale. setTokenAttributeValues reads
      // getLastUpdatedBy when it creates definitions, so the audit fields above must be set first.
      setTokenAttributes(token, tokenRecord);

      setTokenAttributeValues(token, tokenRecord);

      return token;
   }

   /**
    * Appends one name/value pair from the record to the token's attribute set, creating the set
    * when the token has none. A missing or empty value adds nothing.
    */
   @Deprecated
   private static void addTokenAttribute(String attrName, Token token, TokenRecord tokenRecord)
   {
      String attrValue = tokenRecord.getTokenAttributeValue(attrName);
      if ((attrValue == null) || (attrValue.length() <= 0))
      {
         return;
      }
      Set attrs = token.getAttribtues();
      TokenAttribute attr = new TokenAttribute();
      attr.setName(attrName);
      attr.setValue(attrValue);
      attr.setToken(token);
      if (attrs == null)
      {
         attrs = new HashSet();
      }
      attrs.add(attr);
      token.setAttribtues(attrs);
   }

   /**
    * Builds a new set with one TokenAttribute per entry of the record's attribute map and installs
    * it on the token, discarding any set built earlier. A null or empty map yields an empty set.
    */
   @Deprecated
   private static void setTokenAttributes(Token token, TokenRecord tokenRecord)
   {
      Set tokenAttrs = null;
      if ((tokenRecord.getTokenAttributes() != null) && (tokenRecord.getTokenAttributes().size() > 0))
      {
         tokenAttrs = new HashSet(tokenRecord.getTokenAttributes().size());
         Iterator i = tokenRecord.getTokenAttributes().keySet().iterator();

         while (i.hasNext())
         {
            String attrKey = (String) i.next();
            String attrValue = (String) tokenRecord.getTokenAttributes().get(attrKey);
            TokenAttribute attr = new TokenAttribute();

            attr.setName(attrKey);
            attr.setValue(attrValue);
            attr.setToken(token);
            tokenAttrs.add(attr);
         }
      }
      else
      {
         tokenAttrs = new HashSet(0);
      }

      token.setAttribtues(tokenAttrs);
   }

   /**
    * Resolves record attributes to attribute definitions and stores one TokenAttributeValue per
    * match, creating the token's value set if absent. For type 4, the device type's definitions
    * are tried first and the unmatched keys fall through; other types send every record attribute
    * to the default category. Matching ignores case, so a key "Color" matches a definition named
    * "COLOR".
    */
   private static void setTokenAttributeValues(Token token, TokenRecord tokenRecord) throws InvalidArgumentException
   {
      Set tokenAttrsValues = token.getTokenAttrsValues();
      if (tokenAttrsValues == null)
      {
         tokenAttrsValues = new HashSet();
         token.setTokenAttrsValues(tokenAttrsValues);
      }

      String defaultDeviceCategory = stringTable[11];
      // For types other than 4, the whole record map goes through the default category loop below.
      // Type 4 swaps in a map holding only the leftover keys.
      HashMap deviceTypeAttrs = tokenRecord.getTokenAttributes();
      if (token.getTokenType() == 4)
      {
         SoftTokenDeviceType deviceType = setSoftTokenDeviceTypeGuid(token, tokenRecord);
         Collection attrDefinitions = deviceType.getAttrCategory().getAttrDefinitions();

         deviceTypeAttrs = new HashMap();
         if ((tokenRecord.getTokenAttributes() != null) && (tokenRecord.getTokenAttributes().size() > 0))
         {

            Iterator i = tokenRecord.getTokenAttributes().keySet().iterator();

            while (i.hasNext())
            {
               String attrKey = (String) i.next();
               String attrValue = (String) tokenRecord.getTokenAttributes().get(attrKey);

               boolean deviceTypeAttrDefFound = false;

               // The keys at table indices 3 and 0 are the ones setSoftTokenDeviceTypeGuid reads
               // as family key and version. These two and the key at index 10 produce no value and
               // never reach the leftover map.
               if (attrKey.equalsIgnoreCase(stringTable[10]))
               {
                  // not imported as an attribute value
                  deviceTypeAttrDefFound = true;
               }
               else if (attrKey.equalsIgnoreCase(stringTable[3]))
               {
                  // not imported as an attribute value
                  deviceTypeAttrDefFound = true;
               }
               else if (attrKey.equalsIgnoreCase(stringTable[0]))
               {
                  // not imported as an attribute value
                  deviceTypeAttrDefFound = true;
               }
               else
               {
                  // Stops at the first definition whose name matches, so a record attribute yields
                  // at most one value here.
                  for (Iterator iterator = attrDefinitions.iterator(); iterator.hasNext();)
                  {
                     AttributeDefinition ad = (AttributeDefinition) iterator.next();
                     if (attrKey.equalsIgnoreCase(ad.getAttrName()))
                     {
                        deviceTypeAttrDefFound = true;
                        TokenAttributeValue ta = new TokenAttributeValue();
                        ta.setAMToken(token);
                        ta.setValue(attrValue);
                        ta.setAttrDefinition(ad.getId());
                        ta.setSecurityDomainId(token.getSecurityDomainId());
                        tokenAttrsValues.add(ta);
                        break;
                     }
                  }
               }
               if (!deviceTypeAttrDefFound)
               {
                  // if there is no attribute definition that matches
                  // the token attribute, then add it to the token attribute

                  deviceTypeAttrs.put(attrKey, attrValue);
               }
            }
         }

         // Every device type definition still lacking a value then gets one holding that
         // definition's default.
         createDefaultAttrValueFromDeviceTypeAttrDef(token, attrDefinitions);
      }

      // Each leftover key is matched against the default category's definitions. A key with no
      // match gets a new definition added through the attribute definition service, and its value
      // links to the GUID that add returns.
      Iterator i = deviceTypeAttrs.keySet().iterator();
      while (i.hasNext())
      {
         String attrKey = (String) i.next();
         AttributeDefinitionAdministration attrDefService = ComponentUtils
                  .getBean(AttributeDefinitionAdministration.class);
         AMAttributeCategoryAdministration attrCatService = ComponentUtils
                  .getBean(AMAttributeCategoryAdministration.class);

         // Values are read from the record's map rather than deviceTypeAttrs; for type 4 both maps
         // hold the same pair.
         String attrValue = (String) tokenRecord.getTokenAttributes().get(attrKey);
         try
         {
            AttributeCategory deviceCategory = attrCatService.lookup(defaultDeviceCategory);
            Collection attrDefinitions = deviceCategory.getAttrDefinitions();
            boolean deviceTypeAttrDefFound = false;

            for (Iterator iterator = attrDefinitions.iterator(); iterator.hasNext();)
            {
               AttributeDefinition ad = (AttributeDefinition) iterator.next();
               if (attrKey.equalsIgnoreCase(ad.getAttrName()))
               {
                  deviceTypeAttrDefFound = true;
                  TokenAttributeValue ta = new TokenAttributeValue();
                  ta.setAMToken(token);
                  ta.setValue(attrValue);
                  ta.setAttrDefinition(ad.getId());
                  ta.setSecurityDomainId(token.getSecurityDomainId());
                  tokenAttrsValues.add(ta);
                  break;
               }
            }
            if (!deviceTypeAttrDefFound)
            {
               // New definitions are optional and single valued, use the type name from the string
               // table, and take their audit user and security domain from the token.
               AttributeDefinition ad = new AttributeDefinition();
               ad.setAttrCategory(deviceCategory);
               ad.setAttrName(attrKey);
               ad.setAttrType(stringTable[9]);
               ad.setRequired(false);
               ad.setMultiValued(false);
               ad.setLastUpdatedOn(new Date());
               ad.setLastUpdatedBy(token.getLastUpdatedBy());
               ad.setSecurityDomainId(token.getSecurityDomainId());
               GUID returnValue = attrDefService.add(ad);
               TokenAttributeValue ta = new TokenAttributeValue();
               ta.setAMToken(token);
               ta.setValue(attrValue);
               ta.setAttrDefinition(returnValue);
               ta.setSecurityDomainId(token.getSecurityDomainId());
               tokenAttrsValues.add(ta);

            }
         }
         catch (Exception e)
         {
            // Any failure in lookup or add, checked or not, is rethrown as SystemException
            // carrying only the message, which aborts this token's import.
            throw new SystemException(e.getMessage());
         }
      }

      token.setTokenAttrsValues(tokenAttrsValues);

   }

   /**
    * Picks the soft token device type from the record's family key and version, falling back to
    * defaults chosen by seed length. It records the type's id on the token and returns the type so
    * the caller can use its category's definitions. Lookup failures become
    * InvalidArgumentException with the cause's message.
    */
   private static SoftTokenDeviceType setSoftTokenDeviceTypeGuid(Token token, TokenRecord tokenRecord)
            throws InvalidArgumentException
   {
      TokenTypesAdministration ttAdmin = (TokenTypesAdministration) ComponentUtils.getBean(stringTable[4]);
      SoftTokenDeviceType deviceType = null;

      String familyTypeKey = tokenRecord.getTokenAttributeValue(stringTable[3]);
      String familyVersion = tokenRecord.getTokenAttributeValue(stringTable[0]);

      // Both values are replaced even when only one is missing, so a lone record value is never
      // paired with a default.
      if ((familyTypeKey == null) || (familyVersion == null))
      {
         // if either attribute is missing, pick the device type
         // by the seed length of the token

         if (token.getSeedLength() == 8)
         {
            // An 8-byte seed (algorithm 0) selects one default family and version; any other
            // length selects another family with an empty version.
            familyTypeKey = stringTable[6];
            familyVersion = stringTable[5];
         }
         else
         {
            familyTypeKey = stringTable[2];
            familyVersion = "";
         }
      }

      try
      {
         deviceType = ttAdmin.lookupDeviceTypeByFamilyKeyAndVersion(familyTypeKey, familyVersion);
         token.setSoftTokenDeviceTypeId(deviceType.getId());
      }
      catch (Exception e)
      {
         throw new InvalidArgumentException(stringTable[1], e.getMessage());
      }

      return deviceType;
   }

   // this method creates the default attribute value for each attribute
   // definition that has no attribute value on the token yet

   public static void createDefaultAttrValueFromDeviceTypeAttrDef(Token token,
                                                                  Collection<AttributeDefinition> deviceTypeImportDefattrDefinitions)
   {

      // Both branches iterate the given definitions. Only a null value set on the token is
      // replaced by a new one, which is installed on the token at the end.
      Set tokenAttrValues = token.getTokenAttrsValues();
      Collection deviceTypeAttrDefs;

      if (tokenAttrValues != null)
      {
         deviceTypeAttrDefs = deviceTypeImportDefattrDefinitions;
      }
      else
      {
         tokenAttrValues = new HashSet(deviceTypeImportDefattrDefinitions.size());
         deviceTypeAttrDefs = deviceTypeImportDefattrDefinitions;
      }

      // Compares each definition id with the definition ids of existing values in a nested scan.
      // Example: definitions A, B and C with a value already present for B adds defaults for A and
      // C only, leaving B's value unchanged.
      for (Iterator iterator = deviceTypeAttrDefs.iterator(); iterator.hasNext();)
      {
         AttributeDefinition ad = (AttributeDefinition) iterator.next();
         boolean tokenAttrValueFound = false;
         for (Iterator i = tokenAttrValues.iterator(); i.hasNext();)
         {
            TokenAttributeValue ta = (TokenAttributeValue) i.next();
            if (ta.getAttrDefinition().equals(ad.getId()))
            {
               tokenAttrValueFound = true;
               break;
            }
         }

         if (!tokenAttrValueFound)
         {
            TokenAttributeValue ta = new TokenAttributeValue();
            ta.setAMToken(token);
            ta.setValue(ad.getDefaultValue());
            ta.setAttrDefinition(ad.getId());
            ta.setSecurityDomainId(token.getSecurityDomainId());
            tokenAttrValues.add(ta);
         }
      }
      token.setTokenAttrsValues(tokenAttrValues);
   }

   /**
    * Maps a record form factor to a numeric token type by testing exact masked values in order,
    * then a single bit; anything unmatched falls back to 2.
    */
   static private int toTokenType(long formFactor, boolean isEnabled) throws InvalidArgumentException
   {
      // the form factor must have bit 31 set and no higher bits
      if (((formFactor | 0x70000000L) >> 31) != 1L)
      {
         throw new InvalidArgumentException(stringTable[7], stringTable[8]);
      }

      // Clears bit 31 so the comparisons see only the low 31 bits. Example: 0x90000001 passes the
      // check, since OR with 0x70000000 gives 0xF0000001 and shifting by 31 leaves 1. It then
      // masks to 0x10000001 and returns 2.
      long formfactor = formFactor & 0x7FFFFFFFL;

      // map the form factor of the imported file to token type
      if (formfactor == 0x10000001L)
      {
         return 2;
      }
      if (formfactor == 0x10000004L)
      {
         return 1;
      }
      if (formfactor == 0x10000002L)
      {
         return 0;
      }
      if (formfactor == 0x40000001L)
      {
         return 9;
      }
      if (formfactor == 0x18000040L)
      {
         return 10;
      }
      // Reached only after every exact match fails. For example, 0xA0000010 masks to 0x20000010,
      // has the 0x20000000 bit and returns 4.
      if ((formfactor & 0x20000000L) == 0x20000000L)
      {
         return 4;
      }

      return 2;
   }

   /*
    * Convert int to boolean. Only the value 1 means enabled.
    */
   private static boolean isEnabled(int intBool)
   {
      // Example: 1 gives true, while 0, 2 and -1 all give false.
      return intBool == 1;
   }

   /**
    * Adjusts the date to the local machine's time.
    *
    * @param date Date
    *        object to be altered
    */
   private static Date adjustToLocalTime(Date date)
   {
      if (date == null) { return null; }

      TimeZone tz = TimeZone.getDefault();
      // Example: in a zone at UTC+2 the offset is 7,200,000 ms, so midnight UTC becomes 02:00 UTC
      // in milliseconds; zones west of UTC subtract.
      int theDifference = tz.getOffset(date.getTime()); // accounts for
      // daylights savings
      // time.
      Date adjustedDate = new Date(date.getTime() + theDifference);
      return adjustedDate;
   }

   private static String xorDecode(char[] chars)
   {
      // Mutates the passed array in place, XORing each char with a key chosen by its position
      // modulo 5, cycling through 8, 2, 7, 42 and 53. It returns the interned result, so equal
      // entries share one String instance.
      for (int i = 0, length = chars.length; i < length; i++)
      {
         switch(i % 5)
         {
            case 0:
            {
               chars[i] = (char) (chars[i] ^ 8);
               break;
            }
            case 1:
            {
               chars[i] = (char) (chars[i] ^ 2);
               break;
            }
            case 2:
            {
               chars[i] = (char) (chars[i] ^ 7);
               break;
            }
            case 3:
            {
               chars[i] = (char) (chars[i] ^ 42);
               break;
            }
            default:
            {
               chars[i] = (char) (chars[i] ^ 53);
               break;
            }
         }
      }

      return new String(chars).intern();
   }

   private static char[] toXorChars(String value)
   {
      char[] chars = value.toCharArray();

      // Only a one-char input is changed here, its char XORed with 53. After xorDecode then XORs
      // position 0 with 8, a one-char input c ends up as c XOR 61.
      if (chars.length < 2)
      {
         chars[0] = (char) (chars[0] ^ 53);
      }

      return chars;
   }

}
