/*
 * Runs a soft-token issuing batch job that hands its tokens and the job's request to the
 * exporter's bulk SDTID call, adding no validation of its own beyond what the superclass performs.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.admin.tokenmgt.data.IssueSoftTokenRequest;
import com.rsa.authmgr.internal.admin.tokenmgt.IssueSoftTokensBatchJob;
import com.rsa.authmgr.internal.admin.tokenmgt.IssueSoftTokensBatchJobRunner;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;

public class IssueSoftTokensSDTIDBatchJobRunner extends
		IssueSoftTokensBatchJobRunner {
	@Override
	protected GUID issueTokens(Token[] tokens)
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, ConcurrentUpdateException,
			ObjectInUseException, DuplicateDataException {
		IssueSoftTokensBatchJob issueJob = (IssueSoftTokensBatchJob) getBatchJob();
		IssueSoftTokenRequest request = issueJob.getRequest();
		// The request is passed on with no check of its concrete type, and the exporter's GUID is
		// returned unchanged.
		return this.exporter.issueBulkSdtidTokens(tokens, request, this);
	}
}
