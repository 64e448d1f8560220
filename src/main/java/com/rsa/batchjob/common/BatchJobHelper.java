/*
 * Services a runner reaches through its static helper: authorization, job status and cancel
 * lookups, owner-or-super-admin checks, and progress updates.
 */
package com.rsa.batchjob.common;

import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.da.Authorization;

public interface BatchJobHelper {

	public Authorization getAuthorization();

	public byte getBatchJobStatus(GUID jobId);

	public boolean isBatchJobCanceled(String jobId);

	public void checkOwnershipOrSuperAdmin(GUID ownerId)
			throws InsufficientPrivilegeException;

	void updateProgress(String uid, int progress, int total, String progressMsg);
}
