/*
 * Runs a batch job that issues soft tokens in bulk and reports progress and results back to the
 * job. validate and checkAddJobPermission check the request, the search base GUID and the
 * administrator's VIEW_TOKEN and ISSUE_TOKEN rights in that realm. startBatchJob picks a device
 * type, asks the exporter for issuable tokens under the search base, records the total, then has
 * the exporter issue them with this runner as event handler. Each success or failure callback
 * bumps a counter and updates the finished number, and the final status is derived from those
 * counts and any cancel request. Results with both counts and the export file type are stored even
 * when issuing throws.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.admin.tokenmgt.data.IssueSoftTokenRequest;
import com.rsa.authmgr.internal.admin.batchjob.impl.AmBatchJobRunner;
import com.rsa.authmgr.internal.admin.common.AdminRoleHelper;
import com.rsa.authmgr.internal.admin.tokenmgt.IssueSoftTokensBatchJob;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenDeviceAdapter;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExportEventHandler;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExporter;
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
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.HashMap;
import java.util.Map;

public class IssueSoftTokensBatchJobRunner extends AmBatchJobRunner implements
		SoftTokenExportEventHandler {

	private static TraceLog trace = TraceLog
			.getTraceLogger(IssueSoftTokensBatchJobRunner.class);

	/**
	 * Progress is refreshed every fifth completed token: totals 5, 10 and 15 refresh, while 6 to 9
	 * only update the finished number.
	 */
	private static final int UPDATE_PROGRESS_INTERVAL = 5;

	/**
	 * Stored as the file type when it cannot be determined, so the results map always has that
	 * key.
	 */
	private static final String FILE_TYPE_UNKNOWN = "";

	/**
	 * Created once on first use and reused; later calls with another device type get the same
	 * exporter.
	 */
	private SoftTokenExporter exporter;
	private SecurityDomainAdministration sdAdmin;
	private AdminRoleHelper adminRoleHelper;
	/**
	 * Counted by the callbacks during one run; setters allow them to be preset.
	 */
	private int successCount = 0;
	private int failureCount = 0;

	

	/**
	 * Checks that a request exists and that the search base is non-empty and parses as a GUID.
	 */
	public void validate() throws InvalidArgumentException,
			InsufficientPrivilegeException {

		// is the request defined
		IssueSoftTokensBatchJob job = (IssueSoftTokensBatchJob) getBatchJob();
		if (job.getRequest() == null) {
			throw new InvalidArgumentException(
					"IssueSoftTokensBatchJob: Required field request was not set.",
					"TOKENMGT_SOFTTOKEN_BATCH_MISSING_REQUEST");
		}

		// is the search scope defined
		if (job.getSearchBase() == null || "".equals(job.getSearchBase())) {
			throw new InvalidArgumentException(
					"IssueSoftTokensBatchJob: Required field searchBase was not set.",
					"TOKENMGT_SOFTTOKEN_BATCH_MISSING_SEACH_BASE");
		}

		try {
			// Result is discarded; the call only checks that parsing does not throw.
			GUID.parse(job.getSearchBase());
		} catch (GUID.UnknownGUIDTypeException ugte) {
			throw new InvalidArgumentException(
					"IssueSoftTokensBatchJob: Field searchBase GUID was not valid.",
					"TOKENMGT_SOFTTOKEN_BATCH_INVALID_SEACH_BASE", ugte);
		}

	}

	public void checkAddJobPermission()
			throws InsufficientPrivilegeException {

		// Throws an unchecked SystemException if the search base cannot be parsed, so validate is
		// expected to have run first.
		GUID searchScopeGuid = getSearchScopeGUID();
		// Both permissions must be held in the search realm; having only one fails.
		if (!getAdminRoleHelper().doesPrincipalHavePermissionsInRealm(
				searchScopeGuid, new String[] { "VIEW_TOKEN",
						"ISSUE_TOKEN" })) {
			throw new InsufficientPrivilegeException(
					"Administrators must have view and issue permissions in the realm in which tokens are being issued.",
					"INSUFFICIENT_PRIVILEGE");
		}
	}

	protected GUID getSearchScopeGUID() {

		String searchScope = ((IssueSoftTokensBatchJob)getBatchJob()).getSearchBase();
		GUID searchScopeGuid = null;
		try {
			searchScopeGuid = GUID.parse(searchScope);
		} catch (GUID.UnknownGUIDTypeException ugte) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR,
						"Unable to parse guid for searchScope: "
								+ searchScope, ugte);
			}
			throw new SystemException(
					"Unable to parse guid for searchScope: "
							+ searchScope, ugte);
		}
		return searchScopeGuid;
	}

	public byte startBatchJob() throws Exception {
		byte updatedStatus = 3;
		IssueSoftTokensBatchJob job = (IssueSoftTokensBatchJob) getBatchJob();

		GUID fileGuid = null;


		IssueSoftTokenRequest request = job.getRequest();

		

		String deviceTypeAdapter = null;
		DistributeSoftTokenRequest newRequest = null;
		// Distribution requests name a plugin module, other requests a plain device type; the
		// chosen string drives both exporter creation and the token search.
		if(request instanceof DistributeSoftTokenRequest){
			newRequest = (DistributeSoftTokenRequest) request;
			deviceTypeAdapter  = newRequest.getDeviceTypePluginModuleName();
		}	
		else{
			deviceTypeAdapter = request.getDeviceType();
		}	
		
        try {

            // find tokens
            Token[] tokens = this.getExporter(deviceTypeAdapter).searchForIssuableTokens(
                    job.getTokenFilter(), job.getSearchBase(),deviceTypeAdapter);
            // Total and finished are set before issuing so each callback's finished count is
            // measured against this run's total.
            job.setFinishedNumber(0);
            job.setTotalNumber(tokens.length);
            refreshProgress();
            // The exporter reports each token back through tokenIssueSucceeded or tokenIssueFailed
            // on this object.
            fileGuid=issueTokens(deviceTypeAdapter,tokens);
            updatedStatus = calculateFinalStatusPostExport();
        } catch (Exception e) {
            if (trace.isEnabled(Level.ERROR)) {
                trace.log(
                        Level.ERROR,
                        "Failure during IssueSoftTokensBatchJob execution.",
                        e);
            }
            throw e;
        }
        finally{

            // Runs on success and failure alike, storing the counts reached so far; fileGuid stays
            // null if issuing threw.
            Map<String, String> resultsMap=this.buildResultsMap(successCount,
                    failureCount,deviceTypeAdapter);
            storeResults(resultsMap, fileGuid);
            // Forced so the last count is published even when it is not a multiple of the
            // interval.
            this.updateProgress(true);
        }
		return updatedStatus;
	}

    protected GUID issueTokens(String deviceTypeAdapter,Token[] tokens) 
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, ConcurrentUpdateException, 
            ObjectInUseException, DuplicateDataException
    {
        GUID fileGuid = null;
        IssueSoftTokensBatchJob job = (IssueSoftTokensBatchJob) getBatchJob();
        // create tokens
        fileGuid=this.getExporter(deviceTypeAdapter).issueBulkSdtidTokens(tokens, 
                job.getRequest(), this);

        return fileGuid;

    }

    /**
     * Finished equals total with no failures gives 2, with failures 7; otherwise 6 if cancelled,
     * else 7. Example: total 10, finished 6, cancel requested, gives 6.
     */
    protected byte calculateFinalStatusPostExport()
    {
        byte updatedStatus;
        //all tokens were exported
        if(getBatchJob().getFinishedNumber()==getBatchJob().getTotalNumber()){
            if(failureCount==0){
                updatedStatus=2;
            }
            else{
                updatedStatus=7;
            }
        }
        //not all tokens were exported
        else{
            if(isCancelRequested()){
                updatedStatus=6;
            }
            else{
                updatedStatus=7;
            }
        }
        
        return updatedStatus;
    }
    
	public boolean requireTransaction() {
		return false;
	}
	
	/**
	 * Looks up the factory bean and creates the exporter only when none is cached.
	 */
	protected SoftTokenExporter getExporter(String deviceType){
	    
	    if(exporter==null){
	        SoftTokenExporterFactory exporterFactory=(SoftTokenExporterFactory) ComponentUtils.getBean("SoftTokenExporterFactory");
	        this.exporter=exporterFactory.createExporter(deviceType);	        
	    }
	    
	    return this.exporter;
	}

	protected AdminRoleHelper getAdminRoleHelper() {
		if (adminRoleHelper == null) {
			adminRoleHelper = (AdminRoleHelper) ComponentUtils
					.getBean("AMAdminRoleHelper");
		}
		return adminRoleHelper;
	}

	protected SecurityDomainAdministration getSdAdmin() {
		if (sdAdmin == null) {
			sdAdmin = (SecurityDomainAdministration) ComponentUtils
					.getBean("SecurityDomainAdministration");
		}
		return sdAdmin;
	}
	
    @Override
    public void tokenIssueSucceeded(GUID tokenGuid)
    {
        ++successCount;
        updateProgress(false);
    }

    @Override
    public void tokenIssueFailed(GUID tokenGuid)
    {
        ++failureCount;
        updateProgress(false);
    }
    
    /**
     * Every failure is reported as handled, so the exporter is told it may continue past it.
     */
    public boolean canHandleTokenFailure(GUID tokenGuid, Exception e)
    {
        return true;
    }

    /**
     * Finished is always written; the job's progress is refreshed only when forced or on an
     * interval boundary.
     */
    private void updateProgress(boolean force)
    {
        int totalDone=this.successCount+this.failureCount;
        getBatchJob().setFinishedNumber(totalDone);
        if(force || totalDone% UPDATE_PROGRESS_INTERVAL ==0){
            refreshProgress();
        }
    }
    
    
    private Map<String,String> buildResultsMap(int successCnt,int failureCnt,String deviceType)
    {
        Map<String,String> resultsMap=new HashMap<String, String>(3);

        // Any exception from the file type lookup falls back to the unknown value so storing
        // results in the finally block is not interrupted.
        try{
            int fileType=this.getFileType(deviceType);
            resultsMap.put("ISSUE_FILE_TYPE", String.valueOf(fileType));
        }
        catch(Exception e2){
            resultsMap.put("ISSUE_FILE_TYPE", FILE_TYPE_UNKNOWN);
        }
        resultsMap.put("ISSUE_SUCCESS_COUNT", String.valueOf(successCnt));
        resultsMap.put("ISSUE_FAILURE_COUNT", String.valueOf(failureCnt));
        
        return resultsMap;
    }
    
    private int getFileType(String deviceType)
    {
        // The file type is the file format in the device info of the adapter for this device type.
        SoftTokenDeviceAdapter adapter=this.getExporter(deviceType).getAdapter(deviceType);
        int fileType=adapter.getDeviceInfo().getFileFormat();
        return fileType;
    }
    
    public boolean isCancelRequested()
    {
        // Cancellation is looked up by the job id in string form.
        return BatchJobRunner.batchJobHelper
        .isBatchJobCanceled(getBatchJob().getId().toString());
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getFailureCount() {
        return failureCount;
    }
    
    public void setSuccessCount(int scount){
        this.successCount = scount;
    }
    
    public void setFailureCount(int fcount){
        this.failureCount = fcount;
    }
}
