/*
 * Describes a queued migration job: it carries the parameter DTO to a runner class named by
 * string, with a fixed category, the license and dump file names as its two keys, and a
 * restriction to the primary instance. infoDTO is a result holder that this class itself never
 * fills.
 */
package com.rsa.authmgr.admin.acemigrate;

import com.rsa.authmgr.admin.acemigrate.data.AceMigrationInfoDTO;
import com.rsa.authmgr.admin.acemigrate.data.AceMigrationParamDTO;
import com.rsa.batchjob.common.BatchJob;

import java.io.Serializable;

@Deprecated
public class AceMigrationBatchJob extends BatchJob implements
		Serializable {
	public static final String MIG_CATEGORY = "AceMigrationBatchJobCategory";
	private static final long serialVersionUID = 1903757378932110090L;

	private AceMigrationParamDTO paramDTO;

	private AceMigrationInfoDTO infoDTO;

	public AceMigrationBatchJob(AceMigrationParamDTO paramDTO) {
		// Calls the superclass setter directly, since this class overrides setCategory with an
		// empty body; later setCategory calls therefore leave the category unchanged.
		super.setCategory(MIG_CATEGORY);
		setParamDTO(paramDTO);
	}

	/**
	 * Returns the same name as retrieveBatchJobRunnerClassName, so the two must change together.
	 */
	public String getBatchJobRunnerClassName() {
		return "com.rsa.authmgr.internal.admin.acemigrate.impl.AceMigrationBatchJobRunner";
	}

	public AceMigrationParamDTO getParamDTO() {
		return paramDTO;
	}

	public void setParamDTO(AceMigrationParamDTO paramDTO) {
		this.paramDTO = paramDTO;
	}

	@Override
	public String retrieveKey1() {
		// The null guard lets a job without parameters yield null keys instead of throwing.
		if (paramDTO != null) {
			return paramDTO.getLicenseFileName();
		} else {
			return null;
		}
	}

	@Override
	public void setCategory(String c) {

	}

	@Override
	public String retrieveKey2() {
		if (paramDTO != null) {
			return paramDTO.getDumpFileName();
		} else {
			return null;
		}
	}

	public AceMigrationInfoDTO getInfoDTO() {
		return infoDTO;
	}

	public void setInfoDTO(AceMigrationInfoDTO infoDTO) {
		this.infoDTO = infoDTO;
	}
	@Override
	public String retrieveBatchJobRunnerClassName() {
		return "com.rsa.authmgr.internal.admin.acemigrate.impl.AceMigrationBatchJobRunner";
	}
	@Override
	public InstanceRestriction getInstanceRestriction() {
		return InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
	}
}
