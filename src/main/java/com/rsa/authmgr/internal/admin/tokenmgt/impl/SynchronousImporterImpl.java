/*
 * Imports tokens from token file data. Each record decoded by TokenImport becomes a Token, which
 * is added when its serial number is new, skipped when replacement is off, or swapped in for the
 * stored token otherwise. The counts are returned as strings in an ImportTokenInfoDTO. The
 * collaborators are injected through the setters and must be set before importToken runs. Failures
 * map to three outcomes: corrupt data is audited and becomes InvalidArgumentException, a privilege
 * failure is rethrown naming the current principal, and anything else becomes SystemException.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.admin.tokenmgt.data.ImportTokenInfoDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.SynchronousImporter;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenCharSet;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenAccess;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.authmgr.internal.token.aes.TokenImport;
import com.rsa.authmgr.internal.token.aes.TokenRecord;
import com.rsa.authmgr.internal.token.aes.exceptions.RSADataCorruptionException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.SecureRandom;
import java.util.Iterator;

/**
 * Keeps no per-import state in fields; every count lives in locals of importToken.
 */
public class SynchronousImporterImpl implements SynchronousImporter
{
   /**
    * Instance of the TokenAdministration class
    */
   private TokenAdministration tokenAdministration;

   /**
    * Instance of the PrincipalAdministration class
    */
   private PrincipalAdministration principalAdministration;

   /**
    * Instance of the TokenAccess class
    */
   private TokenAccess tokenAccess;

   /** Random number source passed to the token import. */
   protected SecureRandom secureRandom;

   /** The instance of audit logging system. */
   protected static AuditLog audSysLogger;
   /**
    * Created in the static block with a name produced by the same decoding as the messages.
    */
   private static TraceLog traceLog;

   /**
    * Substituted when the caller passes a null password.
    */
   private static final String DEFAULT_PASSWORD = "";

   /**
    * Decoded once at class load. Indexes 0 and 2 feed the privilege error, 1 and 3 the
    * invalid-argument error, and 4 the trace entry.
    */
   private static final String[] messages = new String[]{ decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")) };

   /**
    * Example: three records, one with a new serial, one duplicate owned by a non-administrator,
    * and one duplicate in replacement mode, with allowReplacement true, give imported=2,
    * duplicates imported=1, ignored=0. The replacement-mode record is counted nowhere.
    */
   @Override
   public ImportTokenInfoDTO importToken(String tokenFileData, String password, boolean allowReplacement, GUID adminPrincipalId) throws InsufficientPrivilegeException, InvalidArgumentException
   {
      Token token = null;
      Token tokenFromDatabase = null;
      // Holds the stored token's algorithm value, not a character set.
      int tokenCharset = 0;
      int numberOfDuplicateTokensIgnored = 0;
      int numberOfDuplicateTokensImported = 0;
      int numberOfTokensImported = 0;

      ImportTokenInfoDTO result = new ImportTokenInfoDTO();

      try
      {
         if (password == null)
         {
            password = DEFAULT_PASSWORD;
         }

         // Get the Token character set
         String charset = TokenCharSet.getCharset();

         // Create a TokenImport object

         TokenImport tokenImport = new TokenImport(secureRandom, charset, tokenFileData, password);

         // Raw iterator, so each element is cast to TokenRecord.
         Iterator iterator = tokenImport.getAllTokens().iterator();
         TokenRecord tokenRecord = null;


         while (iterator.hasNext())
         {
            tokenRecord = (TokenRecord) iterator.next();

            // Create token based on tokenRecord
            token = ImportUtilities.createToken(tokenRecord, adminPrincipalId);

            // Reset on each pass so that a lookup ending in DataNotFoundException cannot leave the
            // previous record's token in place.
            tokenFromDatabase = null;
            try
            {
                // Either a null return or a DataNotFoundException counts as a new serial number.
                tokenFromDatabase = tokenAccess.lookupBySerialNumber(token.getSerialNumber());
            }
            catch (DataNotFoundException dnfe)
            {
               // do nothing, this is ok.
            }
            if (tokenFromDatabase == null)
            {
                // New tokens go through tokenAdministration, while replacements below go through
                // tokenAccess.
                tokenAdministration.add(token);
                numberOfTokensImported++;
                continue;
            }
            // With replacement off, every existing serial counts as ignored and the stored token
            // stays as it is.
            if (!allowReplacement) {
                numberOfDuplicateTokensIgnored++;
                continue;
            }
            tokenCharset = tokenFromDatabase.getAlgorithm();

            // Only when the stored algorithm value equals 2 does the new token take the stored
            // event counters, so the saved token keeps them.
            boolean isSameTokenType = (tokenCharset == 2);
            if (isSameTokenType)
            {
               // also sync the counters
               token.setEventTokenCurrentCounter(tokenFromDatabase.getEventTokenCurrentCounter());
               token.setEventTokenMaximumCounter(tokenFromDatabase.getEventTokenMaximumCounter());
               token.setEventTokenRemainingCounter(tokenFromDatabase.getEventTokenRemainingCounter());
            }

            // Tokens in replacement mode are left untouched
            if (tokenFromDatabase.getReplacementMode())
            {
               continue;
            }

            GUID principalId = tokenFromDatabase.getPrincipalId();
            boolean duplicateIgnored = false;
            // A token with no principal is always replaced, and so is one whose principal
            // trustedLookup returns as null. A token whose principal is an administrator is
            // ignored.
            if (principalId != null)
            {
               // check if principal is an administrator
               Principal principal = principalAdministration.trustedLookup(principalId);
               if (principal != null) {
                  duplicateIgnored = principal.isAdministrator();
               }
            }
            if (!duplicateIgnored) {
               // The new token takes the stored row version, then the stored row is deleted and
               // the new token saved in its place. One replacement raises both counters.
               token.setRowVersion(tokenFromDatabase.getRowVersion());
               tokenAccess.delete(tokenFromDatabase);
               tokenAccess.save(token);
               numberOfDuplicateTokensImported++;
               numberOfTokensImported++;
            }
            else {
               numberOfDuplicateTokensIgnored++;
            }
         }

         // Reached only when the loop finishes; any exception leads to a throw, so a partly filled
         // result is never returned. For example, 2 becomes "2".
         result.setNumberOfTokensImported(Integer.toString(numberOfTokensImported));
         result.setNumDuplicateTokensIgnored(Integer.toString(numberOfDuplicateTokensIgnored));
         result.setNumDuplicateTokensImported(Integer.toString(numberOfDuplicateTokensImported));
      }
      catch(RSADataCorruptionException rdce)
      {
         // The audit entry keeps the corruption cause, which the InvalidArgumentException below
         // does not carry.
         audSysLogger.logSystemEvent(AMSystemActionKey.IMPORT_TOKEN, Result.FAIL, AMReasonKey.AM_IMPORT_TOKEN_XML_DATA_CORRUPT, rdce, null);

         // The trace entry is written only when VERBOSE is enabled.
         if (traceLog.isEnabled(Level.VERBOSE))
         {
            traceLog.log(Level.VERBOSE, messages[4], rdce);
         }

         throw new InvalidArgumentException(messages[3], messages[1]);
      }
      catch (InsufficientPrivilegeException ipe)
      {
         // Replaced by a new exception carrying the current principal's name, which requires that
         // principal to be an RSAPrincipal; ipe is not chained.
         throw new InsufficientPrivilegeException(messages[0], messages[2], new Object[] { ((RSAPrincipal)SecurityContext.getCurrentPrincipal()).getName() });
      }
      catch (Exception e)
      {
         // Any other exception, unchecked ones included, is wrapped with its own message as a
         // SystemException.
         throw new SystemException(e.getMessage(), e);
      }

      return result;
   }

   /**
    * importToken uses this field and the other injected fields without null checks.
    */
   public void setTokenAdministration(TokenAdministration tokenAdministration) {
      this.tokenAdministration = tokenAdministration;
   }

   public void setPrincipalAdministration(PrincipalAdministration principalAdministration) {
      this.principalAdministration = principalAdministration;
   }

   /**
    * The SecureRandom instance to be used for the token import.
    *
    */
   public void setSecureRandom(SecureRandom secureRandom) {
      // Passed as given to each TokenImport created by importToken.
      this.secureRandom = secureRandom;
   }

      public void setTokenAccess(TokenAccess tokenAccess)
   {
      this.tokenAccess = tokenAccess;
   }

   /**
    * Returns the characters of text, XORing the first one with 85 only when text has fewer than
    * two characters.
    */
   private static char[] toKeyChars(String text) {
      char[] chars = text.toCharArray();
      if(chars.length < 2) {
         chars[0] ^= 85;
      }

      return chars;
   }

   /**
    * Same scheme as the other decoder but with different keys; for example, index 3 uses 24 and
    * index 9 uses 85.
    */
   private static String decodeString(char[] chars) {
      for(int i = 0; i < chars.length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 44;
            break;
         case 1:
            key = 63;
            break;
         case 2:
            key = 70;
            break;
         case 3:
            key = 24;
            break;
         default:
            key = 85;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }

   static {
      // Both loggers are ready before any importToken call, because static initialization
      // completes first.
      audSysLogger = AuditLogFactory.getLog(SynchronousImporterImpl.class);
      traceLog = TraceLog.getTraceLogger(decodeString(toKeyChars("")));
   }
}
