/*
 * Runs the SMS authenticator cleanup job. On the primary server it deletes any batch jobs named
 * CleanupExpiredSMSAuthenticatorsJob, then asks the CleanupSMSAuthenticators bean to delete
 * expired authenticators and records one unit of work as done. Collaborators are fetched by bean
 * name at run time rather than injected. Only a system or super admin may add the job, which runs
 * as system and does not require a transaction.
 */
package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.authmgr.internal.admin.batchjob.impl.AmBatchJobRunner;
import com.rsa.authmgr.internal.admin.smsmgt.CleanupBatchJobRunner;
import com.rsa.authmgr.internal.admin.smsmgt.CleanupSMSAuthenticators;
import com.rsa.authmgr.internal.common.topology.TopologyHelper;
import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

public class CleanupBatchJobRunnerImpl extends AmBatchJobRunner implements
		CleanupBatchJobRunner {

	private static TraceLog trace = TraceLog
			.getTraceLogger(CleanupBatchJobRunnerImpl.class);

	private CleanupAuthenticatorsBatchJob getCleanupJobDto() {
		return (CleanupAuthenticatorsBatchJob) getBatchJob();
	}

	@Override
	public void checkAddJobPermission() throws InsufficientPrivilegeException {
		Authorization authz = BatchJobRunner.batchJobHelper.getAuthorization();

		if (!authz.isSystemOrSuperAdmin()) {
			throw new InsufficientPrivilegeException(
					"Only system can add/modify this job.",
					"INSUFFICIENT_PRIVILEGE");
		}
	}

	@Override
	public boolean runAsSystem() {
		return true;
	}

	@Override
	public void validate() {
		CleanupAuthenticatorsBatchJob cleanupJobDto = getCleanupJobDto();
		if (cleanupJobDto == null) {
			throw new SystemException(
					"CleanupAuthenticatorsBatchJob cannot be null.");
		}
	}

	@Override
	public byte startBatchJob() throws Exception {
		try {
			TopologyHelper topologyHelper = (TopologyHelper) ComponentUtils
					.getBean("AMTopologyHelper");
			BatchJobProcessor batchJobProcessor = (BatchJobProcessor) ComponentUtils
					.getBean("BatchJobProcessor");

			// On a replica the job does nothing and logs at error level, yet returns the same
			// status code as a completed run.
			if (!topologyHelper.isPrimaryServer()) {
				if (trace.isEnabled(Level.ERROR)) {
					trace.log(Level.ERROR,
							"Running on replica, returning null!");
				}

				return 2;
			}

			// Delete any existing jobs named CleanupExpiredSMSAuthenticatorsJob
			BatchJob[] batchJobs = batchJobProcessor.searchBatchJob(Filter
					.empty(), 0);
			// searchBatchJob may return null, hence the guard. A failure deleting one job is
			// logged and the loop carries on with the rest.
			if (batchJobs != null) {
				for (int i = 0; i < batchJobs.length; i++) {
					if (batchJobs[i].getName().equals(
							"CleanupExpiredSMSAuthenticatorsJob")) {
						try {
							batchJobProcessor.deleteBatchJob(batchJobs[i]
									.getId(), false);
						} catch (Exception e) {
							if (trace.isEnabled(Level.ERROR)) {
								trace.log(Level.ERROR, "Unable to delete job: "
										+ batchJobs[i].getId(), e);
							}
						}
					}
				}
			}

			CleanupSMSAuthenticators cleanup = (CleanupSMSAuthenticators) ComponentUtils
					.getBean("CleanupSMSAuthenticators");
			cleanup.deleteExpiredAuthenticators();

			// Progress is set to 1 of 1 only after the deletion call returns, so toString on the
			// job shows 1/1 for a completed run.
			getBatchJob().setFinishedNumber(1);
			getBatchJob().setTotalNumber(1);

		} catch (Exception e) {
			if (trace.isEnabled(Level.ERROR)) {
				trace
						.log(Level.ERROR,
								"Exception occured while deleting expired SMS authenticators.",
								e);
			}
			// Any failure is logged and rethrown under the key SMS_CLEANUP_BATCHJOB_FAILED,
			// whether it comes from a bean lookup, the job search or the authenticator deletion.
			// In that case progress is not recorded as 1/1.
			throw new SystemException("SMS_CLEANUP_BATCHJOB_FAILED", e);
		}

		return 2;
	}

	@Override
	public boolean requireTransaction() {
		return false;
	}

}
