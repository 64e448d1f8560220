/*
 * Describes the scheduled job that removes expired SMS authenticators. It tags itself with the
 * CleanupSMSAuthenticators category and names CleanupBatchJobRunnerImpl as its runner through both
 * runner-name accessors. It also limits instances to the primary server.
 */
package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.batchjob.common.BatchJob;

import java.io.Serializable;

public class CleanupAuthenticatorsBatchJob extends BatchJob implements
		Serializable {

	public static final String CATEGORY = "CleanupSMSAuthenticators";

	static final long serialVersionUID = -2724046423701955938L;

	/**
	 * The runner is referenced only by this string, so renaming or moving
	 * CleanupBatchJobRunnerImpl means updating this constant.
	 */
	private static final String CLEANUP_BATCHJOB_CLASSNAME = "com.rsa.authmgr.internal.admin.smsmgt.impl.CleanupBatchJobRunnerImpl";

	public CleanupAuthenticatorsBatchJob() {
		super();
		this.setCategory(CATEGORY);
	}

	public String getBatchJobRunnerClassName() {
		return CLEANUP_BATCHJOB_CLASSNAME;
	}

	public String toString() {
		StringBuilder sbuf = new StringBuilder(
				"CleanupAuthenticatorsBatchJob params: ");
		sbuf.append(getName());
		sbuf.append(" status: ");
		sbuf.append(getStatus());
		sbuf.append(" finished / total: ");
		sbuf.append(getFinishedNumber());
		sbuf.append("/");
		sbuf.append(getTotalNumber());

		return sbuf.toString();
	}

	@Override
	public String retrieveBatchJobRunnerClassName() {
		return CLEANUP_BATCHJOB_CLASSNAME;
	}

	@Override
	public InstanceRestriction getInstanceRestriction() {
		return BatchJob.InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
	}

}
