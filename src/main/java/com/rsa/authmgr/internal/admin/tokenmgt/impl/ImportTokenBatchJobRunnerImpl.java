/*
 * Runs a batch job that imports tokens from an uploaded token file into one security domain.
 * validate checks the job's file, name and domain and stores the parsed domain GUID, which
 * checkAddJobPermission later reads. startBatchJob decodes the file into token records and hands
 * them, 50 at a time, to AddTokensTransaction, each chunk committing or rolling back in its own
 * Spring transaction. Each record goes through addToken, which saves a new token or passes a
 * duplicate serial number to handleTokenExists to be skipped or overwritten. A single
 * ResultsHolder, shared by all chunks, carries the counters and the next start index, and its
 * counters are stored in the finally block even when the import fails.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.batchjob.impl.AmBatchJobRunner;
import com.rsa.authmgr.internal.admin.policymgt.TokenPolicyHistory;
import com.rsa.authmgr.internal.admin.principalmgt.AMPrincipalAdministration;
import com.rsa.authmgr.internal.admin.principalmgt.PrincipalAuthenticatorHelper;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.authmgr.internal.admin.tokenmgt.ImportTokenBatchJobRunner;
import com.rsa.authmgr.internal.admin.tokenmgt.ImportTokensBatchJob;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenAccess;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.authmgr.internal.token.aes.TokenImport;
import com.rsa.authmgr.internal.token.aes.TokenRecord;
import com.rsa.authmgr.internal.token.aes.exceptions.RSADataCorruptionException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Batch job runner for token import; collaborators are fetched lazily from the component registry,
 * and per-job state lives in securityDomainGuid and in the ResultsHolder built by startBatchJob.
 */
public class ImportTokenBatchJobRunnerImpl extends AmBatchJobRunner implements
        ImportTokenBatchJobRunner {

  protected static AuditLog audSysLogger =
        AuditLogFactory.getLog(ImportTokenBatchJobRunnerImpl.class);
  protected static TraceLog trace =
        TraceLog.getTraceLogger(ImportTokenBatchJobRunnerImpl.class);

    /**
     * Number of token records handled in one transaction, so 120 records run as chunks of 50, 50
     * and 20.
     */
    private static final int BATCH_SIZE = 50;

  /**
   * Identity used by trustLookupAMPrincipal to run the principal lookup as the system rather than
   * as the session principal.
   */
  private static Subject systemSubject = SecurityContext.getSystemSubject();

  // ....... Imported Manager Components
  private PrincipalAdministration principalAdmin;
  /**
   * Each collaborator field below starts null and is filled by its getter on first use.
   */
  private AMPrincipalAdministration ampAdmin;
  private PrincipalAuthenticatorHelper authenticatorHelper;
  private AuthorizationHelper authzHelper;

  // ....... Private Managed Members
  private TokenAccess tokenAccess;
  private TokenPolicyHistory historyManager;
  private PlatformTransactionManager transactionManager;

  /**
   * Set by validate from the job's domain string; checkAddJobPermission reads it, so validate has
   * to run first.
   */
  private GUID securityDomainGuid;
  private SecurityDomainAdministration securityDomainAdmin;

  /**
   * Looks the bean up on first call and caches it in the field, so later calls reuse the same
   * instance; the other getters below follow the same pattern.
   */
  private AuthorizationHelper getAuthorizationHelper()
  {
    if(authzHelper == null)
    {
      authzHelper = (AuthorizationHelper) ComponentUtils.getBean("TokenAuthorizationHelper");
    }
    return authzHelper;
  }

  protected PrincipalAdministration getPrincipalAdmin()
  {
    if(principalAdmin == null)
    {
      principalAdmin = (PrincipalAdministration)
            ComponentUtils.getBean("PrincipalAdministration");
    }
    return principalAdmin;
  }

  protected AMPrincipalAdministration getAmpAdmin()
  {
    if(ampAdmin == null)
    {
      ampAdmin = (AMPrincipalAdministration)
            ComponentUtils.getBean("AMPrincipalAdministration");
    }
    return ampAdmin;
  }

  private PrincipalAuthenticatorHelper getAuthenticatorHelper()
  {
    if(authenticatorHelper == null)
    {
      authenticatorHelper = (PrincipalAuthenticatorHelper)
            ComponentUtils.getBean("PrincipalAuthenticatorHelper");
    }
    return authenticatorHelper;
  }

  private TokenAccess getTokenAccess()
  {
    if(tokenAccess == null)
    {
      tokenAccess = (TokenAccess)
            ComponentUtils.getBean("TokenAccess");
    }
    return tokenAccess;
  }

  private TokenPolicyHistory getHistoryManager()
  {
    if(historyManager == null)
    {
      historyManager = (TokenPolicyHistory)
            ComponentUtils.getBean("TokenPolicyHistory");
    }
    return historyManager;
  }

  private PlatformTransactionManager getTransactionManager()
  {
    if(transactionManager == null)
    {
      transactionManager = (PlatformTransactionManager)
            ComponentUtils.getBean("TransactionManager");
    }
    return transactionManager;
  }

  private SecurityDomainAdministration getSecurityDomainAdministration()
  {
    if(securityDomainAdmin == null)
    {
      securityDomainAdmin = (SecurityDomainAdministration)
            ComponentUtils.getBean("SecurityDomainAdministration");
    }
    return securityDomainAdmin;
  }

  /**
   * Casts the job held by the base runner; a job of another type raises ClassCastException here.
   */
  protected ImportTokensBatchJob getImportTokenJobDto() {
    return (ImportTokensBatchJob) getBatchJob();
  }

  /**
   * Checks run in order and the first failure is thrown: job present, file content, file name,
   * domain string, parsable GUID, existing domain. On success securityDomainGuid is left set as a
   * side effect.
   */
  public void validate() throws InvalidArgumentException
  {
    ImportTokensBatchJob dto = getImportTokenJobDto();
    if(dto == null)
    {
      throw new SystemException("AM_IMPORT_TOKEN_JOB_VALIDATE_NO_BATCHJOB");
    }

    if (!dto.hasFileContent()) {
      throw new InvalidArgumentException("Must provide valid token file content for token import.",
              "AM_IMPORT_TOKEN_FILE_CONTENT_MISSING");
    }
    // Trimming rejects whitespace-only names as well, so "  " fails the same way as an empty name.
    if(dto.getFileName() == null || "".equals(dto.getFileName().trim()))
    {
      throw new InvalidArgumentException("Must provide token file name for token import.",
              "AM_IMPORT_TOKEN_FILE_NAME_MISSING");
    }
    if(dto.getSecurityDomain() == null || "".equals(dto.getSecurityDomain().trim()))
    {
      throw new InvalidArgumentException(
              "Must provide a non-null, non-empty security domain GUID.",
              "AM_IMPORT_TOKEN_JOB_INVALID_SECURITY_DOMAIN_GUID");
    }

    // Check that the security domain GUID is valid
    try
    {
      // Stored in the field rather than a local because checkAddJobPermission uses it later.
      securityDomainGuid = GUID.parse(dto.getSecurityDomain());
    }
    catch(GUID.UnknownGUIDTypeException ex)
    {
      throw new InvalidArgumentException("Security domain GUID can't be parsed.",
              "AM_IMPORT_TOKEN_JOB_INVALID_SECURITY_DOMAIN_GUID");
    }

    // Check that the security domain exists
    try
    {
      // The returned domain is ignored; only a DataNotFoundException matters here, and it becomes
      // an invalid-argument error.
      getSecurityDomainAdministration().trustedLookup(securityDomainGuid);
    }
    catch(DataNotFoundException e)
    {
      throw new InvalidArgumentException("Security domain GUID does not map" +
            " to an actual domain.",
            "AM_ADMIN_SECURITY_DOMAIN_NOT_FOUND");
    }
  }

  /**
   * Detaches the token from its principal, resets its login, PIN and status fields, and deletes
   * its PIN and passcode history. If that principal has only this token and no static password,
   * its SID authenticator is also disabled. Changes are made to the passed object; persisting them
   * is left to the caller.
   */
  private Token unassignPrincipalFromToken (Token aToken, Principal aPrincipal)
        throws InsufficientPrivilegeException,
               DataNotFoundException,
               UnexpectedDataStoreException
  {
    // Read before setPrincipalId(null) clears it, because the token search and the principal
    // lookup below need it.
    GUID principalId = aToken.getPrincipalId();
    // include additional checking
    getAuthorizationHelper().checkLinkUnlink(aToken, aPrincipal);

    aToken.setPrincipalId(null);
    aToken.setEnabled(false);
    aToken.setPin(null);
    aToken.setNewPinMode(true);
    aToken.setFirstLogin(true);
    aToken.setLastLoginDate(null);
    aToken.setLastUpdatedOn(new Date());
    aToken.setLastUpdatedBy(getPrincipalInSession());

    aToken.setNextTokenCodeMode(false);
    aToken.setBadTokenCodeCount(0);
    aToken.setPinType(0);
    aToken.setTemporaryTokenCode(null);
    aToken.setTokenLost(false);
    aToken.setTokenTempStatusExpiryDate(null);
    aToken.setLastEaAuth(null);

    aToken.setLostMode(0);

    // History rows are removed by token id, so the new owner of this serial number starts without
    // the previous PIN and passcode records.
    getHistoryManager().deleteTokenPinRecords(aToken.getId());
    getHistoryManager().deleteTokenRecordPasscodeRecords(aToken.getId());
    Token tokens[] = lookupPrincipal(principalId);

    // Only a principal whose single linked token has this serial number is considered; with two or
    // more tokens the authenticator stays enabled.
    if (tokens.length == 1)
    {
      if (tokens[0].getSerialNumber().equals(aToken.getSerialNumber()))
      {
        //No other tokens linked to the same user.
        boolean toDisable = false;
        try
        {
          AMPrincipal amPrin = trustLookupAMPrincipal(principalId);

          // Disabling is chosen only when the principal has no static password left to log in
          // with.
          toDisable = (amPrin.getStaticPassword() == null);
        }
        catch (DataNotFoundException e)
        {
          // A principal that no longer exists is not disabled, and the import of this token
          // continues.
          toDisable = false;
        }
        catch (Exception e)
        {
          // Any other lookup failure is wrapped, which makes the surrounding chunk roll back.
          throw new UnexpectedDataStoreException(e);
        }

        if (toDisable)
        {
            try
            {
              getAuthenticatorHelper().disableSIDAuthenticator(principalId);
            }
            catch (Exception ex)
            {
              throw new UnexpectedDataStoreException(ex);
            }
        }
      }
    }

    return aToken;
  }

  /**
   * Runs the lookup through SecurityContext.doAs under the system subject; it declares Exception
   * because doAs can raise exceptions beyond those of the lookup itself.
   */
  private AMPrincipal trustLookupAMPrincipal(final GUID principalId)
      throws InsufficientPrivilegeException,
      DataNotFoundException,
      UnexpectedDataStoreException,
      Exception
  {
    AMPrincipal amPrinc = null;

    amPrinc = (AMPrincipal) SecurityContext.doAs(systemSubject,
          new PrivilegedExceptionAction<AMPrincipal>() {
            public AMPrincipal run()
                throws DataNotFoundException, InsufficientPrivilegeException {
              AMPrincipal amp = getAmpAdmin().lookup(principalId);
              return amp;
            }
          });

    return amPrinc;
  }

  /**
   * Copies the collection into an array; a principal with no tokens yields an empty array, so the
   * length check in unassignPrincipalFromToken simply fails.
   */
  private Token[] lookupPrincipal(GUID principal) {
    Collection<Token> tokens = getTokenAccess().searchByPrincipalId(principal);
    Token toks[] = new Token[tokens.size()];
    toks = tokens.toArray(toks);
    return toks;
  }

  public void checkAddJobPermission() throws InsufficientPrivilegeException {
    // Checks CREATE rights against the domain GUID stored by validate.
    getAuthorizationHelper().checkTokenBySecurityDomain("CREATE", securityDomainGuid);
  }

  /**
   * Decodes the file, then loops over chunks until all records are done or the job is cancelled,
   * and returns 2 when every chunk committed, 6 when cancelled, and 7 when at least one chunk
   * rolled back. A corrupt file is audited and rethrown as InvalidArgumentException; other
   * exceptions propagate unchanged.
   */
  public byte startBatchJob() throws Exception {
    ImportTokensBatchJob importTokenJobDto = getImportTokenJobDto();
    TransactionTemplate transactionTemplate =
          new TransactionTemplate(getTransactionManager());
    Byte result = new Byte((byte) -1);
    ResultsHolder resultsHolder = new ResultsHolder();
    String bjId = null;

    try {
      boolean overwriteFlag = importTokenJobDto.isOverwriteFlag();
      String filePasswd = importTokenJobDto.getFilePasswd();
      // A missing password is passed to TokenImport as an empty string instead of null.
      filePasswd = (filePasswd == null ? "" : filePasswd);
      GUID securityDomain = GUID.parse(importTokenJobDto.getSecurityDomain());
      bjId = importTokenJobDto.getId().getId();

      batchJobHelper.updateProgress(bjId, 0, 0, "initializing");

      // The file content is decompressed and parsed in one step; corruption raises
      // RSADataCorruptionException, handled in the catch below.
      TokenImport xmltkn = new TokenImport(importTokenJobDto.decompressAndGetFileContent(), filePasswd);
      Vector<TokenRecord> importedTokensInfo = xmltkn.getAllTokens();

      int totalTkns = importedTokensInfo.size();

      batchJobHelper.updateProgress(bjId, 0, totalTkns, "token file records processed");

      // Default result once parsing succeeded; the loop may replace it with 6, and the check after
      // the loop with 7.
      result = new Byte((byte) 2);
      int errorCnt = 0;  
      Byte tmpResult = null;
      String batchJobName = importTokenJobDto.getName();
      GUID batchJobGuid = importTokenJobDto.getId();
      
      // The index advances through the value AddTokensTransaction stores in resultsHolder, not by
      // nextIdx++; for 120 records the chunks start at 0, 50 and 100, and the loop ends at 120.
      for (int nextIdx = 0; nextIdx < totalTkns; 
                               nextIdx = resultsHolder.getNextImportTokenIndex())
      {
        
        batchJobHelper.updateProgress(bjId, nextIdx, totalTkns, "");
        
        // Cancellation is checked before each chunk, so chunks already committed stay in place and
        // only the remaining records are left unprocessed.
        if (batchJobHelper.isBatchJobCanceled(bjId))
        {
          result = new Byte((byte) 6);
          break;
        }

        AddTokensTransaction addTokensTransaction =
              new AddTokensTransaction(importedTokensInfo,
                                       nextIdx,
                                       resultsHolder,
                                       securityDomain,
                                       overwriteFlag,
                                       batchJobName,
                                       batchJobGuid);
          
        // Each call runs one chunk in its own transaction; 3 is the value doInTransaction returns
        // when it marked that chunk rollback-only.
        tmpResult = (Byte) transactionTemplate.execute(addTokensTransaction);
        if (tmpResult.equals((byte) 3))
        {
          // Counts failed chunks, not failed tokens: one bad record in a chunk of 50 adds one.
          ++errorCnt;
        }
      }
      
      // A cancelled job keeps its cancelled status even if some batches failed
      if (errorCnt > 0 && result.byteValue() != (byte) 6)
      {
        result = new Byte((byte) 7);
      }
      
    } catch (RSADataCorruptionException rdx) {

      audSysLogger.logSystemEvent(AMSystemActionKey.IMPORT_TOKEN, Result.FAIL,
                                  AMReasonKey.AM_IMPORT_TOKEN_XML_DATA_CORRUPT, rdx, (String[])null);
      if(trace.isEnabled(Level.VERBOSE))
      {
        trace.log(Level.VERBOSE, "Unable to parse token file during import.", rdx);
      }

      // Resets the progress display before the failure is reported to the caller.
      batchJobHelper.updateProgress(bjId, 0, 0, "");

      throw new InvalidArgumentException(rdx.getMessage(),
                                         "TOKENMGT_XML_DATA_CORRUPT");
    }
    finally
    {
      // Runs on success, cancellation and failure alike, so counters gathered before an exception
      // are still stored.
      saveResults(resultsHolder);
    }
    return result;
  }

  
  /**
   * Puts the three ResultsHolder counters, as decimal strings, under fixed keys and hands the map
   * to the base runner's storeResults.
   */
  private void saveResults(ResultsHolder resultsHolder)
      throws DuplicateDataException {
    Map<String, String> resultsMap = null;;
    resultsMap = new HashMap<String, String>(3);

    resultsMap.put("IMPORT_SUCCESS_COUNT", 
                   String.valueOf(resultsHolder.getNumberOfTokensImported()));
    resultsMap.put("IMPORT_DUP_IMPORT_COUNT", 
                   String.valueOf(resultsHolder.getNumDuplicateTokensImported()));
    resultsMap.put("IMPORT_DUP_IGNORE_COUNT", 
                   String.valueOf(resultsHolder.getNumDuplicateTokensIgnored()));
    super.storeResults(resultsMap, null);    
  }
  
  /**
   * Builds a Token from the record, then saves it as new when no token has the same serial number,
   * or else lets handleTokenExists decide. The success counter rises for both a new save and an
   * overwrite, so for three records with one new, one overwritten and one skipped the counts are 2
   * imported, 1 duplicate imported and 1 ignored.
   */
  protected void addToken(ResultsHolder resultsHolder, 
                          TokenRecord tknRec, 
                          GUID securityDomain, 
                          boolean overwriteFlag,
                          String batchJobName,
                          GUID batchJobGuid)
      throws UnexpectedDataStoreException, InvalidArgumentException
  {
    Token token = ImportUtilities.createToken(tknRec, securityDomain);
    boolean isTokenAdded = false;
    Token existingToken = null;

    try
    {
      // A missing serial number shows up as DataNotFoundException and leaves existingToken null.
      existingToken = getTokenAccess().lookupBySerialNumber(token.getSerialNumber());
    }
    catch(DataNotFoundException ex)
    {
      // no op, the null check below treats the token as new
    }

    if(existingToken == null)
    {
      try
      {
        GUID newTokenGUID = getTokenAccess().save(token);
        isTokenAdded = true;
        trace.log(Level.INFO, "addToken().sn : " + token.getSerialNumber() +
                              " GUID: " + newTokenGUID);
        audSysLogger.logAdminEvent(AMAdminActionKey.IMPORT_TOKEN,
                                   token.getSimpleDomainObjectDetails(), new String[0]);
      }
      catch (Exception ex)
      {
        // Any save failure is wrapped, so doInTransaction catches it and rolls back the whole
        // chunk.
        throw new UnexpectedDataStoreException(ex);
      }
    }
    else
    {
      isTokenAdded = handleTokenExists(token,
                                       existingToken,
                                       resultsHolder,
                                       tknRec.getSN(), 
                                       securityDomain,
                                       overwriteFlag,
                                       batchJobName,
                                       batchJobGuid);
    }

    if(isTokenAdded)
    {
      resultsHolder.incrNumberOfTokensImported();
    }

  }

 /**
  * Skips the duplicate, with a reason, when overwrite is off, when the token belongs to another
  * realm, when its replacement mode is not 0, when its principal is an administrator, or when a
  * privilege check fails. Otherwise it unassigns any principal, keeps event counters for event
  * tokens, deletes the old token and saves the new one. Other failures are audited and thrown as
  * UnexpectedDataStoreException, which rolls back the chunk.
  */
 protected boolean handleTokenExists(Token token, 
                                     Token existingToken,
                                     ResultsHolder resultsHolder,
                                     String serialNumber, 
                                     GUID securityDomain, 
                                     boolean overwriteFlag,
                                     String batchJobName,
                                     GUID batchJobGuid)
      throws UnexpectedDataStoreException {
    boolean isTokenAdded = false;
    // algorithm 2 marks an event-based token
    boolean eventToken = (existingToken.getAlgorithm() == 2);

    // The trace text is built only when VERBOSE tracing is on.
    if(trace.isEnabled(Level.VERBOSE))
    {
      traceExistingToken(existingToken, eventToken, overwriteFlag);
    }

    if (!overwriteFlag)
    {
      // Overwrite is not enabled, just ignore this token and move to the next one
      isTokenAdded = false;
      handleIgnoreToken(resultsHolder, 
                        serialNumber, 
                        batchJobName,
                        batchJobGuid, 
                        token, 
                        AMReasonKey.AM_IMPORT_TOKEN_SKIPPED_IGNORE_MODE);
    }
    else
    {
      try
      {
        // Both domain lookups can raise DataNotFoundException, which reaches the generic catch
        // below and fails the chunk.
        if(isExistingTokenInDifferentRealm(existingToken, securityDomain))
        {
          // The token exists but is in a different realm
          // Ignore this token
          isTokenAdded = false;
          handleIgnoreToken(resultsHolder, 
                            serialNumber, 
                            batchJobName, 
                            batchJobGuid,
                            token, 
                            AMReasonKey.AM_IMPORT_TOKEN_SKIPPED_REALM);
        }
        else
        {
          // Only a token in replacement mode 0 may be overwritten; any other value sends it to the
          // skip branch below.
          if(existingToken.getReplacementMode() == 0)
          {
            if(existingToken.getPrincipalId() != null)
            {
              // Check if the principal associated with this token is
              // an administrator
              // If so, don't allow override and ignore this token and move on
              Principal aPrincipal = getPrincipalAdmin().trustedLookup(
                      existingToken.getPrincipalId());
              // Tokens held by administrators are never overwritten by an import.
              if(aPrincipal.isAdministrator())
              {
                // Don't delete this token, just ignore it
                isTokenAdded = false;
                handleIgnoreToken(resultsHolder, 
                                  serialNumber, 
                                  batchJobName,
                                  batchJobGuid, 
                                  token, 
                                  AMReasonKey.AM_IMPORT_TOKEN_SKIPPED_ADMIN);
                // Returns at once so none of the unassign, delete or save steps run for an
                // administrator's token.
                return isTokenAdded;
              }
              // Check that you are allowed to use this token before it is changed
              getAuthorizationHelper().checkToken("READ", existingToken);
              getAuthorizationHelper().checkToken("UPDATE", existingToken);
              // Unassign, including permission check
              existingToken = unassignPrincipalFromToken(existingToken,aPrincipal);
            }

            // eventToken was computed from the existing token's algorithm, so the decision follows
            // the stored token, not the file record.
            if(eventToken)
            {
              //For event tokens, if overwrite is enabled, the current server
              //counter values should be retained and not reset
              retainEventTokenCounters(token, existingToken);
            }

            // Check that you are allowed to use this token
            getAuthorizationHelper().checkToken("READ", existingToken);
            getAuthorizationHelper().checkToken("UPDATE", existingToken);

            // Delete and save share the chunk's transaction, so a failing save reaches the generic
            // catch, is rethrown, and the rollback also undoes the delete.
            getTokenAccess().delete(existingToken);
            getTokenAccess().save(token);
            isTokenAdded = true;

            audSysLogger.logAdminEvent(AMAdminActionKey.IMPORT_TOKEN,
                                       token.getSimpleDomainObjectDetails(),
                                       new String[0]);
            // Counted here as well as by addToken in numberOfTokensImported, because this method
            // returns true.
            resultsHolder.incrNumDuplicateTokensImported();
          }
          else
          {
              trace.log(Level.VERBOSE,
                        "addToken().sn (duplicate): " +
                        existingToken.getSerialNumber() +
                        " skipped; replacement mode: " +
                        existingToken.getReplacementMode());
              // Leave the token to be recorded as ignored
              isTokenAdded = false;
              handleIgnoreToken(resultsHolder, 
                                serialNumber, 
                                batchJobName,
                                batchJobGuid,
                                token, 
                                AMReasonKey.AM_IMPORT_TOKEN_SKIPPED_REPLACEMENT);
          }
        }
      }
      catch (InsufficientPrivilegeException insuf)
      {
        //Overwrite not allowed, skip it
        isTokenAdded = false;
        handleIgnoreToken(resultsHolder,
                          serialNumber,
                          batchJobName, 
                          batchJobGuid,
                          token,
                          AMReasonKey.AM_IMPORT_TOKEN_SKIPPED_PRIV);
      }
      catch (Exception ex)
      {
        // Unexpected exception: audit it and fail the import of this token
        audSysLogger.logSystemEvent(AMSystemActionKey.IMPORT_TOKEN, Result.FAIL,
                                    AMReasonKey.AM_IMPORT_TOKEN_JOB_OVERWRITE_TOKEN_ERROR, ex, new String[0]);
        throw new UnexpectedDataStoreException(ex);
      }
    }
    return isTokenAdded;
  }

  /**
   * Copies the event counters of the existing token onto the newly imported token.
   * @param token This is the newly imported token.
   * @param existingToken This is the already existing token that will be overwritten 
   * upon overwriting a token.
   */
  private void retainEventTokenCounters(Token token, Token existingToken) 
  {
    // Copies the current, maximum and remaining counters, so the new record carries on from the
    // server's counter state instead of the file's values.
    token.setEventTokenCurrentCounter(existingToken.getEventTokenCurrentCounter());
    token.setEventTokenMaximumCounter(existingToken.getEventTokenMaximumCounter());
    token.setEventTokenRemainingCounter(existingToken.getEventTokenRemainingCounter());
  }

  /**
   * Writes one admin audit event for a skipped token, using WARN when it was skipped because
   * overwrite was off and FAIL for every other reason.
   */
  private void auditTokenSkipped(String batchJobName,
                                 GUID   batchJobGuid,
                                 Token token, 
                                 ReasonKey reasonKey) {

    Result result = Result.FAIL;
    if (reasonKey.equals(AMReasonKey.AM_IMPORT_TOKEN_SKIPPED_IGNORE_MODE)) {
      result = Result.WARN;
    }

    audSysLogger.logAdminEvent(AMAdminActionKey.IMPORT_TOKEN, result, reasonKey,
                               token.getSimpleDomainObjectDetails(), (DomainObjectDetails) null, (String[])null);

  }

  /**
   * Traces the existing token in overwriting a token.
   * @param existingToken This is the already existing token that will be overwritten
   * by the newly imported token
   * @param eventToken Whether the token is an event token.
   * @param overwriteFlag whether this is already an overwrite case
   */
  private void traceExistingToken(Token existingToken, boolean eventToken,
      boolean overwriteFlag) {
    // Builds the whole trace line first so it is written as a single entry.
    final StringBuffer logStrBuffer = new StringBuffer();
    logStrBuffer.append("addToken().sn (duplicate): ");
    logStrBuffer.append(existingToken.getSerialNumber());
    logStrBuffer.append(" GUID: ");
    logStrBuffer.append(existingToken.getId().getId());
    logStrBuffer.append("overwrite: ");
    logStrBuffer.append(String.valueOf(overwriteFlag));
    logStrBuffer.append("Event token: " +
            (eventToken ? "Yes" : "No"));
    trace.log(Level.VERBOSE, logStrBuffer.toString());
  }

  /**
   * Compares the top-level domain IDs of the token's current domain and of the target domain; two
   * subdomains under the same top-level domain count as the same realm, so the method returns
   * false.
   */
  private boolean isExistingTokenInDifferentRealm(Token existingToken, GUID securityDomain)
      throws DataNotFoundException
  {
    boolean isTokenInDifferentRealm = false;

    SecurityDomainAdministration securityDomainAdmin = getSecurityDomainAdministration();
    SecurityDomain existingTokenDomain =
          securityDomainAdmin.trustedLookup(existingToken.getSecurityDomainId());
    GUID tokenTopLevelId = existingTokenDomain.getTopLevelId();

    SecurityDomain targetDomain =
          securityDomainAdmin.trustedLookup(securityDomain);
    GUID targetTopLevelId = targetDomain.getTopLevelId();

    // Compared through getTypedGuid, so the two GUIDs are matched by their typed form rather than
    // by object identity.
    if(!tokenTopLevelId.getTypedGuid().equals(targetTopLevelId.getTypedGuid()))
    {
      isTokenInDifferentRealm = true;
    }
    return isTokenInDifferentRealm;
  }

  /**
   * Every skip, whatever its reason, adds to the duplicates-ignored count, then writes an audit
   * event carrying the given reason key.
   */
  private void handleIgnoreToken(ResultsHolder resultsHolder,
                                 String sn,
                                 String batchJobName,
                                 GUID batchJobGuid,
                                 Token token,
                                 ReasonKey reasonKey) {
    resultsHolder.incrNumDuplicateTokensIgnored();
    auditTokenSkipped(batchJobName, batchJobGuid, token, reasonKey);
  }

  public boolean requireTransaction() {
    // Returns false; startBatchJob instead opens its own transaction for each chunk through
    // TransactionTemplate.
    return false;
  }

  /**
   * Releases the resources held by this runner via cleanup() before the job is restarted.
   */
  public void beforeRestart() throws Exception {
    trace.log(Level.VERBOSE, "beforeRestart()");
    cleanup();
  }

  private String getPrincipalInSession() {
    // The name is stored as lastUpdatedBy on unassigned tokens.
    String principal = SecurityContext.getCurrentPrincipal().getName();
    return principal;
  }

  /**
   * Mutable counters shared by every chunk of one startBatchJob call; nextImportTokenIndex is
   * written by each AddTokensTransaction and read by the loop in startBatchJob to find the next
   * chunk.
   */
  protected class ResultsHolder {
    private int numberOfTokensImported = 0;
    private int numDuplicateTokensImported = 0;
    private int numDuplicateTokensIgnored = 0;
    private int nextImportTokenIndex = 0;

    public int getNumberOfTokensImported() {
      return numberOfTokensImported;
    }

    public void incrNumberOfTokensImported() {
      this.numberOfTokensImported++;
    }

    public void setNumberOfTokensImported(int numberOfTokensImported) {
      this.numberOfTokensImported = numberOfTokensImported;
    }

    public int getNumDuplicateTokensIgnored() {
      return numDuplicateTokensIgnored;
    }

    public void incrNumDuplicateTokensIgnored() {
      this.numDuplicateTokensIgnored++;
    }

    public void setNumDuplicateTokensIgnored(int numDuplicateTokensIgnored) {
      this.numDuplicateTokensIgnored = numDuplicateTokensIgnored;
    }

    public int getNumDuplicateTokensImported() {
      return numDuplicateTokensImported;
    }

    public void incrNumDuplicateTokensImported() {
      this.numDuplicateTokensImported++;
    }

    public void setNumDuplicateTokensImported(int numDuplicateTokensImported) {
      this.numDuplicateTokensImported = numDuplicateTokensImported;
    }

    public int getNextImportTokenIndex() {
      return nextImportTokenIndex;
    }

    public void setNextImportTokenIndex( int nextImportTokenIndex ) {
        this.nextImportTokenIndex = nextImportTokenIndex;
    }
}

  
  /**
   * Processes one chunk of up to BATCH_SIZE records inside a Spring transaction, beginning at
   * startingIdx, and returns 2 when the chunk can commit or 3 when it was marked rollback-only.
   */
  protected class AddTokensTransaction implements TransactionCallback {
    
    private final Vector<TokenRecord> importedTokensInfo;
    private final int startingIdx;
    private final ResultsHolder resultsHolder;
    private final GUID securityDomain;
    private final boolean overwriteFlag;
    private final String batchJobName;
    private final GUID batchJobGuid;
    /**
     * Total record count taken when the chunk is built; chunk bounds are computed from it.
     */
    private final int trSize; 
    
    AddTokensTransaction(Vector<TokenRecord> importedTokensInfo, 
        int startingIdx,
        ResultsHolder resultsHolder,
        GUID securityDomain,
        boolean overwriteFlag,
        String batchJobName,
        GUID batchJobGuid)
    {
      this.importedTokensInfo = importedTokensInfo;
      this.trSize = importedTokensInfo.size();
      this.startingIdx = startingIdx; 
      this.resultsHolder = resultsHolder;
      this.securityDomain = securityDomain;
      this.overwriteFlag = overwriteFlag;
      this.batchJobName = batchJobName;
      this.batchJobGuid = batchJobGuid;
    }
    
    public Object doInTransaction(TransactionStatus transactionStatus) {
        Byte result = new Byte((byte) 2);
        // Clamps the chunk end to the list size: with 120 records and start 100, leftToDo is 20,
        // which is less than 50, so endIdx becomes 120.
        int leftToDo = trSize - startingIdx;
        int endIdx = startingIdx;
      
        if(BATCH_SIZE <= leftToDo)
        {
            endIdx += BATCH_SIZE;
        }
        else
        {
            endIdx += leftToDo;
        }
        
        // Stored before any record runs, so the loop in startBatchJob moves on even if this chunk
        // fails.
        resultsHolder.setNextImportTokenIndex(endIdx);
        
        for(int i = startingIdx; i < endIdx; ++i)
        {
            TokenRecord tknRec = importedTokensInfo.elementAt(i);
            
            // Once the chunk is marked rollback-only, the remaining records are only audited as
            // skipped, never attempted.
            if(transactionStatus.isRollbackOnly())
            {
                auditLogSkip(tknRec);
                continue;
            }
            try
            {
               addToken(resultsHolder,
                   tknRec,
                   securityDomain,
                   overwriteFlag,
                   batchJobName,
                   batchJobGuid);
                trace.log(Level.INFO, "doInTransaction().addToken completed.");
            }
            catch (UnexpectedDataStoreException udsx)
            {
                audSysLogger.logSystemEvent(AMSystemActionKey.IMPORT_TOKEN, Result.FAIL,
                        AMReasonKey.AM_IMPORT_TOKEN_JOB_UNEXPECTED_DATASTORE_EXCEPTION, new String[0]);

                // Marks the chunk for rollback, then audits the earlier records of this chunk as
                // skipped, since their writes will be undone; for a failure at 53 in the chunk
                // starting at 50, records 50 to 52 get skip events and 54 onward are skipped
                // through the check above.
                transactionStatus.setRollbackOnly();
                fixupAuditLog(i);
            }
            catch (SystemException sex)
            {
                audSysLogger.logSystemEvent(AMSystemActionKey.IMPORT_TOKEN, Result.FAIL,
                        AMReasonKey.AM_IMPORT_TOKEN_JOB_UNEXPECTED_SYSTEM_EXCEPTION, new String[0]);

                transactionStatus.setRollbackOnly();
                fixupAuditLog(i);
            }
            catch (InvalidArgumentException iaex)
            {
                audSysLogger.logSystemEvent(AMSystemActionKey.IMPORT_TOKEN, Result.FAIL,
                        AMReasonKey.AM_IMPORT_TOKEN_JOB_UNEXPECTED_CREATE_TOKEN_FAILURE, new String[0]);

                transactionStatus.setRollbackOnly();
                fixupAuditLog(i);
            }
        }
        
        if(transactionStatus.isRollbackOnly())
        {
            // Signals the failed chunk to startBatchJob, which counts it in errorCnt.
            result = (byte) 3;
        }
        
        return result;
    }

    /**
     * Builds the audit details from the record's serial number alone, since the record may never
     * have become a saved Token.
     */
    private void auditLogSkip(TokenRecord tknRec) 
    {
        DomainObjectDetails tknDetails = 
            new SimpleDomainObjectDetails(AMDomainObjectType.AM_TOKEN, tknRec.getSN(), null, null);

        audSysLogger.logAdminEvent(AMAdminActionKey.IMPORT_TOKEN, 
            Result.FAIL, AMReasonKey.AM_IMPORT_TOKEN_SKIPPED, tknDetails, 
            (DomainObjectDetails) null, (String[])null);
    }

    private void fixupAuditLog(int currentIdx)
    {
        // Covers records from the chunk start up to, but not including, the failing one; the
        // failing record already received its own system event.
        for (int i=startingIdx; i<currentIdx; ++i)
        {
            auditLogSkip(importedTokensInfo.get(i));
        }
    }
    
  }

}
