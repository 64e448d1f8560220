/*
 * Records hashed PIN and fixed-passcode history entries and reads them back, handing storage to
 * two access objects: one keyed by token GUID for PINs, one keyed by principal GUID for passcodes.
 * Both add methods check their arguments, salt-hash the value through the password handler with
 * the configured history algorithm, store the record, then trim that owner's history to the given
 * depth. The read methods wrap the stored records in a PasswordHistory, in the order the access
 * object returns them. The locator, the password handler and the matching access object must all
 * be injected before an add method is called.
 */
package com.rsa.authmgr.internal.admin.policymgt.impl;

import com.rsa.authmgr.internal.admin.policymgt.TokenPolicyHistory;
import com.rsa.authmgr.internal.admin.policymgt.dal.TokenPolicyFixedPasscodeHistory;
import com.rsa.authmgr.internal.admin.policymgt.dal.TokenPolicyPasscodeHistoryAccess;
import com.rsa.authmgr.internal.admin.policymgt.dal.TokenPolicyPinHistory;
import com.rsa.authmgr.internal.admin.policymgt.dal.TokenPolicyPinHistoryAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.authn.AuthenticationObjectLocator;
import com.rsa.ims.authn.dal.PasswordHistory;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.utils.PasswordHandler;

public class TokenPolicyHistoryImpl
  implements TokenPolicyHistory
{
  /**
   * Salt size handed to the password handler on every encode call in this class.
   */
  public static final int DEFAULT_SALT_SIZE = 5;
  private TokenPolicyPinHistoryAccess pinHistoryAccess;
  private TokenPolicyPasscodeHistoryAccess passcodeHistoryAccess;
  private AuthenticationObjectLocator authenticationObjectLocator;
  private KeyManager keyManager;
  private PasswordHandler passwordHandler;
  /**
   * Static, so it is shared by every instance; each method that reads it copies it once into a
   * local, so one call sees a single value throughout.
   */
  public static boolean debugMode;
  /**
   * Message texts for the argument exceptions: index 0 is the second argument of every such
   * exception, index 1 is prefixed to a null GUID and index 2 to a rejected hash value.
   */
  private static final String[] messages = { xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")) };

  @Override
  public void setAuthenticationObjectLocator(AuthenticationObjectLocator aol) { this.authenticationObjectLocator = aol; }

  public AuthenticationObjectLocator getAuthenticationObjectLocator() {
    return this.authenticationObjectLocator;
  }

  public void setKeyManager(KeyManager keyManager) {
    this.keyManager = keyManager;
  }

  public KeyManager getKeyManager() {
    return this.keyManager;
  }

  @Override
  public void setTokenPolicyPinHistoryAccess(TokenPolicyPinHistoryAccess pinAccess)
  {
    this.pinHistoryAccess = pinAccess;
  }

  public TokenPolicyPinHistoryAccess getTokenPolicyPinHistoryAccess()
  {
    return this.pinHistoryAccess;
  }

  public void setTokenPolicyPasscodeHistoryAccess(TokenPolicyPasscodeHistoryAccess passAccess)
  {
    this.passcodeHistoryAccess = passAccess;
  }

  public TokenPolicyPasscodeHistoryAccess getTokenPolicyPasscodeHistoryAccess()
  {
    return this.passcodeHistoryAccess;
  }

  @Override
  public GUID addPinRecord(GUID tokenGuid, String pwHash, int pinHistoryDepth)
    throws UnexpectedDataStoreException, InvalidArgumentException, DuplicateDataException
  {
    boolean debug = debugMode;

    // A null GUID is rejected before the configuration or the store is touched, so no partial
    // record is written.
    if (tokenGuid == null) {
      throw new InvalidArgumentException(messages[1] + tokenGuid, messages[0]); }
    String alg;
    // Outside debug mode a null or empty value is rejected; the null test comes first, so equals
    // is never called on null.
    if (((!debug) && (pwHash == null)) || ((!debug) && (pwHash.equals(""))))
    {
      throw new InvalidArgumentException(messages[2] + pwHash, messages[0]); }
    if (debug) {
      alg = pwHash;
    }
    else
    {
      // The algorithm is read from the locator's configuration on every call, so a configuration
      // change applies to later records without rebuilding this object.
      alg = getAuthenticationObjectLocator().getConfig().getPasswordHistoryHashAlgorithm();
    }

    // The argument is replaced by its encoded form with DEFAULT_SALT_SIZE as the salt size, and
    // only the encoded form is stored.
    pwHash = this.passwordHandler.encode(pwHash, alg, DEFAULT_SALT_SIZE);

    TokenPolicyPinHistory history = new TokenPolicyPinHistory();
    history.setTokenGuid(tokenGuid);
    history.setData(pwHash);

    // The record is added before trimming, so it is already present and counts against
    // pinHistoryDepth; the GUID returned is the one assigned by add.
    GUID answer = this.pinHistoryAccess.add(history);
    this.pinHistoryAccess.trimHistory(tokenGuid, pinHistoryDepth);
    return answer;
  }

  @Override
  public void deleteTokenPinRecords(GUID tokenGuid)
    throws UnexpectedDataStoreException
  {
    this.pinHistoryAccess.deleteTokenPinRecords(tokenGuid);
  }

  @Override
  public PasswordHistory getOrderedPinHistory(GUID tokenGuid, int pinHistoryDepth)
    throws UnexpectedDataStoreException
  {
    boolean debug = debugMode;
    // The depth is passed straight to the access object, which decides how many records come back
    // and in what order.
    TokenPolicyPinHistory[] historyArray = this.pinHistoryAccess.getOrderedHistory(tokenGuid, pinHistoryDepth);

    PasswordHistory passwordHistory = new PasswordHistory(tokenGuid);
    // Copies each record's data and sequence into the history in array order, tagging every entry
    // with the token GUID.
    for (int i = 0; (debug) ? i < historyArray.length : i < historyArray.length; 
      i++) passwordHistory.appendEntry(historyArray[i].getData(), historyArray[i].getSequence(), tokenGuid);
    return passwordHistory;
  }

  /**
   * Runs the same check, hash, add and trim sequence as addPinRecord, but keys the record by
   * principal GUID and stores it through the passcode access object.
   */
  @Override
  public GUID addPasscodeRecord(GUID principalGuid, String pwHash, int passcodeHistoryDepth)
    throws UnexpectedDataStoreException, InvalidArgumentException, DuplicateDataException, DataNotFoundException, InsufficientPrivilegeException
  {
    boolean debug = debugMode;
    String alg;
    if (principalGuid == null)
    {
      throw new InvalidArgumentException(messages[1] + principalGuid, messages[0]); }
    if (((!debug) && (pwHash == null)) || ((!debug) && (pwHash.equals(""))))
    {
      throw new InvalidArgumentException(messages[2] + pwHash, messages[0]); }
    if (debug) {
      alg = pwHash;
    }
    else
    {
      alg = getAuthenticationObjectLocator().getConfig().getPasswordHistoryHashAlgorithm();
    }

    pwHash = this.passwordHandler.encode(pwHash, alg, DEFAULT_SALT_SIZE);

    TokenPolicyFixedPasscodeHistory history = new TokenPolicyFixedPasscodeHistory();
    history.setPrincipalGuid(principalGuid);
    history.setData(pwHash);

    GUID answer = this.passcodeHistoryAccess.add(history);
    this.passcodeHistoryAccess.trimHistory(principalGuid, passcodeHistoryDepth);
    return answer;
  }

  /**
   * Makes the same access call as deletePrinHistory, so the two methods behave the same for a
   * given GUID.
   */
  @Override
  public void deleteTokenRecordPasscodeRecords(GUID tokenGuid)
  {
    this.passcodeHistoryAccess.deletePasscodeRecords(tokenGuid);
  }

  @Override
  public void deletePrinHistory(GUID printGuid)
  {
    this.passcodeHistoryAccess.deletePasscodeRecords(printGuid);
  }

  /**
   * deleteCount is forwarded as the second argument of getOrderedHistory; entries are copied as in
   * getOrderedPinHistory but tagged with the principal GUID.
   */
  @Override
  public PasswordHistory getOrderedPasscodeHistory(GUID principalGuid, int deleteCount)
    throws UnexpectedDataStoreException
  {
    boolean debug = debugMode;
    PasswordHistory passwordHistory = new PasswordHistory(principalGuid);
    TokenPolicyFixedPasscodeHistory[] historyArray = this.passcodeHistoryAccess.getOrderedHistory(principalGuid, deleteCount);

    for (int i = 0; (debug) ? i < historyArray.length : i < historyArray.length; 
      i++) passwordHistory.appendEntry(historyArray[i].getData(), historyArray[i].getSequence(), principalGuid);
    return passwordHistory;
  }

  /**
   * Trims without adding a record; addPasscodeRecord already trims after each add it makes.
   */
  @Override
  public void trimPrinHistory(GUID principalGuid, int passcodeHistoryDepth)
  {
    this.passcodeHistoryAccess.trimHistory(principalGuid, passcodeHistoryDepth);
  }

  @Override
  public void trimTokenPinHist(GUID tokenGuid, int pinHistoryDpeth)
  {
    this.pinHistoryAccess.trimHistory(tokenGuid, pinHistoryDpeth);
  }

  public void setPasswordHandler(PasswordHandler passwordHandler) {
    this.passwordHandler = passwordHandler;
  }

  private static char[] xorChars(String input)
  {
    char[] retval = input.toCharArray();
    if (retval.length < 2)
      retval[0] = (char)(retval[0] ^ 0xC);

    return retval;
  }

  private static String xorString(char[] input) {
    for (int i = 0; (input.length > i); i++) {
      switch (i % 5)
      {
      case 0:
        input[i] = (char)(input[i] ^ 0x4C);
        break;
      case 1:
        input[i] = (char)(input[i] ^ 0x42);
        break;
      case 2:
        input[i] = (char)(input[i] ^ 0x28);
        break;
      case 3:
        input[i] = (char)(input[i] ^ 0x10);
        break;
      default:
        input[i] = (char)(input[i] ^ 0xC);
      }
    }

    return new String(input).intern();
  }
}
