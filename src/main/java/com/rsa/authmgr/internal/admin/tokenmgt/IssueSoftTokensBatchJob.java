package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.IssueSoftTokenRequest;
import com.rsa.batchjob.common.BatchJob;
import com.rsa.common.search.Filter;

public class IssueSoftTokensBatchJob extends BatchJob {
    private static final long serialVersionUID = 0L;

    /**
     * The category of the IssueSoftTokens batch job class
     */
    public static final String CATEGORY = "IssueSoftTokensBatchJobCategory";
    
    private Filter tokenFilter;
    private String searchBase;
    private IssueSoftTokenRequest request;

    /**
     * Defines the category of this IssueSoftTokens Batch Job.
     */
    public IssueSoftTokensBatchJob() {
        super.setCategory(CATEGORY);
    }

    public final Filter getTokenFilter() {
    	return tokenFilter;
	}

    public final void setTokenFilter(Filter tokenFilter) {
		this.tokenFilter = tokenFilter;
	}

    public String getSearchBase() {
        return searchBase;
    }

    public void setSearchBase(String searchBase) {
        this.searchBase = searchBase;
    }

    public IssueSoftTokenRequest getRequest() {
        return request;
    }

    public void setRequest(IssueSoftTokenRequest request) {
        this.request = request;
    }

    /**
     * Returns the name of the class that will be invoked to actually run the
     * batch job. Override as necessary.
     * 
     * @return the name of the class that will be invoked to actually run the
     *         batch job
     */
	@Override
    public String retrieveBatchJobRunnerClassName() {
        return "IssueSoftTokensSDTIDBatchJobRunner";
    }

    /**
     * The category is fixed in the constructor, so this method does nothing.
     */
    @Override
    protected void setCategory(String category) {
        // Do Nothing
    }
    
	/**
     * Returns a BatchJob.InstanceRestriction, and defaults to
     * ALLOW_ON_PRIMARY_ONLY
     */
	@Override
	public InstanceRestriction getInstanceRestriction() {
		return InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
	}
	
	/**
	 * Indicates that this job supports copy protection.
	 */
	public boolean supportsCopyProtection() {
		return true;
	}

	/**
	 * Indicates that this job is file based.
	 */
	public boolean isFileBased() {
        return true;
	}
}
