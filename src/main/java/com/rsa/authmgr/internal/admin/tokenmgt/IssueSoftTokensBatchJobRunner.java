/*
 * Runs a batch job that issues soft tokens. Before the job is added, checkAddJobPermission checks
 * the caller's rights in the realm named by the job's search base, and validate rejects a missing
 * request or a blank or unparsable search base. startBatchJob works out the device type, asks the
 * exporter for issuable tokens, records the total and hands the tokens to the subclass's
 * issueTokens. The subclass reports each token back through the tokenIssueSucceeded and
 * tokenIssueFailed callbacks, which update the shared success and failure counters and the
 * progress. Whatever the outcome, the counts and file format are then stored with the export id.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.admin.tokenmgt.data.IssueSoftTokenRequest;
import com.rsa.authmgr.internal.admin.batchjob.impl.AmBatchJobRunner;
import com.rsa.authmgr.internal.admin.common.AdminRoleHelper;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.HashMap;
import java.util.Map;

public abstract class IssueSoftTokensBatchJobRunner extends AmBatchJobRunner implements SoftTokenExportEventHandler
{
  public static boolean batchFlag = false;
  /**
   * Injected through setAdminRoleHelper; it must be set before checkAddJobPermission runs, since
   * that method dereferences it directly.
   */
  protected AdminRoleHelper adminRoleHelper;
  /**
   * Supplies both the token search and the device adapters used for the file-format lookup; it
   * must be set before startBatchJob runs.
   */
  protected SoftTokenExporter exporter;
  /**
   * Raised only by tokenIssueSucceeded or setSuccessCount; its sum with failureCount becomes the
   * job's finished number.
   */
  private int successCount = 0;

  private int failureCount = 0;

  // Encoded string table, decoded once at class load
  private static final String[] STRINGS = { decode(toKeyedChars("")),
      decode(toKeyedChars("")),
      decode(toKeyedChars("")), decode(toKeyedChars("")),
      decode(toKeyedChars("")), decode(toKeyedChars("")),
      decode(toKeyedChars("")),
      decode(toKeyedChars("")),
      decode(toKeyedChars("")),
      decode(toKeyedChars("")),
      decode(toKeyedChars("")),
      decode(toKeyedChars("")),
      decode(toKeyedChars("")),
      decode(toKeyedChars("")),
      decode(toKeyedChars("")) };

  protected static TraceLog trace = TraceLog
  .getTraceLogger(IssueSoftTokensBatchJobRunner.class);

  @Override
  public void checkAddJobPermission()
  throws InsufficientPrivilegeException
  {
    // The permission check is scoped to the realm whose GUID is the job's search base, not to any
    // single token.
    GUID scopeId = getSearchScopeGUID();

    boolean permitted = adminRoleHelper.doesPrincipalHavePermissionsInRealm(
        scopeId, STRINGS[5], STRINGS[4]);

    if (!permitted)
    {
      throw new InsufficientPrivilegeException(
          STRINGS[6],
          STRINGS[7]);
    }
  }

  /**
   * Parses the job's search base as a GUID. Unparsable text is logged at ERROR and rethrown as a
   * SystemException carrying the text and the cause; validate rejects the same input earlier with
   * InvalidArgumentException.
   */
  protected GUID getSearchScopeGUID()
  {
    String guidText = ((IssueSoftTokensBatchJob) getBatchJob())
    .getSearchBase();
    try
    {
      return GUID.parse(guidText);

    }
    catch (GUID.UnknownGUIDTypeException ex)
    {
      if (trace.isEnabled(Level.ERROR))
      {
        trace.log(Level.ERROR,
            STRINGS[8] + guidText,
            ex);
      }

      throw new SystemException(
          STRINGS[8] + guidText,ex);
    }
  }

  public void setAdminRoleHelper(AdminRoleHelper adminRoleHelper)
  {
    this.adminRoleHelper = adminRoleHelper;
  }

  public void setExporter(SoftTokenExporter exporter)
  {
    this.exporter = exporter;
  }

  /**
   * Returns false, so the runner does not ask for one enclosing transaction.
   */
  @Override
  public boolean requireTransaction()
  {
    return false;
  }

  /**
   * Checks run in a fixed order: null request, then null or empty search base, then GUID parsing;
   * the first failure wins, and each one throws InvalidArgumentException.
   */
  @Override
  public void validate()
  throws InvalidArgumentException, InsufficientPrivilegeException
  {
    IssueSoftTokensBatchJob batchJob = (IssueSoftTokensBatchJob) getBatchJob();
    if (batchJob.getRequest() == null)
    {
      throw new InvalidArgumentException(
          STRINGS[14],
      STRINGS[9]);
    }

    // The blank case is tested before parsing so that an empty search base gets its own message
    // instead of a parse error.
    if (batchJob.getSearchBase() == null || "".equals(batchJob.getSearchBase()))
    {
      throw new InvalidArgumentException(
          STRINGS[11],
      STRINGS[13]);
    }

    try
    {
      GUID.parse(batchJob.getSearchBase());
    }
    catch (GUID.UnknownGUIDTypeException ex)
    {
      throw new InvalidArgumentException(
          STRINGS[12],
          STRINGS[10], ex);
    }
  }

  @Override
  public byte startBatchJob() throws Exception
  {
    IssueSoftTokensBatchJob batchJob = (IssueSoftTokensBatchJob) getBatchJob();
    String type;
    IssueSoftTokenRequest request = batchJob.getRequest();
    // For distribute requests the device-type plugin module name is used as the type; this same
    // type drives both the token search and the file-format lookup in the finally block.
    if ((request instanceof DistributeSoftTokenRequest)) {
      type = 
        ((DistributeSoftTokenRequest)request).
        getDeviceTypePluginModuleName();
    }
    else {
      type = request.getDeviceType();
    }
    Token[] tokens;
    GUID exportId = null;
    try {
      tokens = this.exporter.searchForIssuableTokens(batchJob.getTokenFilter(), 
        batchJob.getSearchBase(), type);
      // Finished is reset to 0 and total set to the token count, then refreshed, so the job shows
      // 0 of N before any token is issued.
      batchJob.setFinishedNumber(0);
      batchJob.setTotalNumber(tokens.length);
      refreshProgress();
      // exportId stays null if searching or issuing throws, and that null is what storeResults
      // receives.
      exportId = issueTokens(tokens);

      return calculateFinalStatusPostExport();
    } catch (Exception ex) {
      if (trace.isEnabled(Level.ERROR)) {
        trace.log(Level.ERROR, 
          STRINGS[0], ex);
      }
      throw ex;
    }
    finally {
      // Runs on success and on failure alike; after a failed search both counts are 0, and
      // updateProgress(true) forces a final refresh.
      Map attributes = buildStatusMap(this.successCount, this.failureCount, type);
      storeResults(attributes, exportId);
      updateProgress(true);
    }
  }

  /**
   * Compares finished with total. For example, total 10, finished 10, 0 failures gives 2; finished
   * 10 with 1 failure gives 7; finished 6 after cancellation gives 6; finished 6 without
   * cancellation gives 7. Every branch assigns a value, so -1 is never returned.
   */
  public byte calculateFinalStatusPostExport() {
    byte retValue = -1;
    if (getBatchJob().getFinishedNumber() == getBatchJob().getTotalNumber()) {
      if (this.failureCount == 0) {
        retValue = 2;
      }
      else {
        retValue = 7;
      }
    }
    else if (isCancelRequested())
      retValue = 6;
    else {
      retValue = 7;
    }
    return retValue;
  }

  @Override
  public void tokenIssueSucceeded(GUID id)
  {
    // Each callback counts one token and passes false, so the progress refresh is throttled by
    // updateProgress.
    this.successCount += 1;
    updateProgress(false);
  }

  @Override
  public void tokenIssueFailed(GUID id)
  {
    this.failureCount += 1;
    updateProgress(false);
  }

  @Override
  public boolean isCancelRequested()
  {
    // Cancellation is looked up through the shared batch job helper by the job id's string form
    // each time it is called, not cached.
    return BatchJobRunner.batchJobHelper.isBatchJobCanceled(getBatchJob().getId().toString());
  }

  @Override
  public boolean canHandleTokenFailure(GUID tokenId, Exception cause)
  {
    // Accepts a failure for any token and any cause.
    return true;
  }

  /**
   * Sets the finished number on every call but calls refreshProgress only when doIt is true or the
   * count is a multiple of 5. For example, a count of 7 skips the refresh and a count of 10
   * refreshes.
   */
  private void updateProgress(boolean doIt)
  {
    int count = this.successCount + this.failureCount;
    getBatchJob().setFinishedNumber(count);
    if ((!doIt) && ((count % 5) != 0)) {
      return;
    }
    refreshProgress();
  }

  private Map<String, String> buildStatusMap(int successCount, int failureCount, String type)
  {
    // The parameters shadow the fields; the caller passes the fields' current values.
    Map attributes = new HashMap(3);
    try {
      int format = lookupFileFormat(type);
      attributes.put(STRINGS[3], String.valueOf(format));
    }
    catch (Exception ex)
    {
      attributes.put(STRINGS[3], "");
    }

    attributes.put(STRINGS[1], String.valueOf(successCount));
    attributes.put(STRINGS[2], String.valueOf(failureCount));
    return attributes;
  }

  private int lookupFileFormat(String type)
  {
    // Chains exporter, adapter, device info and file format; an exception anywhere in the chain is
    // caught by buildStatusMap.
    SoftTokenDeviceAdapter adapter = this.exporter.getAdapter(type);
    SoftTokenDeviceInfo info = adapter.getDeviceInfo();
    return info.getFileFormat();
  }

  public int getSuccessCount()
  {
    return this.successCount;
  }

  public int getFailureCount()
  {
    return this.failureCount;
  }

  /**
   * Overwrites the counter directly; later callbacks keep counting from the new value.
   */
  public void setSuccessCount(int successCount)
  {
    this.successCount = successCount;
  }

  public void setFailureCount(int failureCount)
  {
    this.failureCount = failureCount;
  }

  /**
   * Subclasses issue the given tokens, report each result through this runner's callbacks and
   * return the export id that is stored with the results.
   */
  protected abstract GUID issueTokens(Token[] tokens)
  throws InsufficientPrivilegeException, DataNotFoundException,
  InvalidArgumentException, ConcurrentUpdateException,
  ObjectInUseException, DuplicateDataException;

  private static char[] toKeyedChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x1a;
    }
    return chars;
  }

  // XORs each char with a repeating five-value key
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 9;
          break;
        case 1:
          key = 39;
          break;
        case 2:
          key = 72;
          break;
        case 3:
          key = 68;
          break;
        default:
          key = 26;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
