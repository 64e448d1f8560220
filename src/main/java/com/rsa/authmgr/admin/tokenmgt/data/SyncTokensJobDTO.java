/*
 * Describes a token-synchronizing batch job. It holds the options for one run (clock offset and
 * its type, token filter, input and output file names, base security domain, and reset and clear
 * flags) and builds the runner that executes it. The constructor fixes the category through the
 * superclass, after which this class's setCategory and setBatchJobRunnerClassName ignore any
 * value. createBatchJobRunner looks up the runner bean, names this job, attaches it and optionally
 * validates it, so options should be set before calling it with validation on.
 */
package com.rsa.authmgr.admin.tokenmgt.data;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.components.ComponentUtils;

import java.io.Serializable;

public class SyncTokensJobDTO extends BatchJob implements Serializable {
	 /**
	 * Unique version id to deserialize to the correct class
	 */
	static final long serialVersionUID = -5934046427181925938L;

	 /**
	  * The runner is looked up by this bean name, not by SYNC_TOKENS_BATCHJOB_CLASSNAME; the class
	  * name is only what the two class-name getters report.
	  */
	 private static final String BEAN_NAME = "SyncTokensBatchJobRunner";

	 private static final String BATCHJOB_NAME = "SyncTokens";

	 private static final String SYNC_TOKENS_BATCHJOB_CLASSNAME =
			 "com.rsa.authmgr.admin.tools.SyncTokensBatchJobRunnerImpl";

    private String batchJobRunnerClassName;

	/**
	 * The numeric options start at 0, and their setters accept any int, negative values included.
	 */
	private int clockOffsetType = 0;
	private int tokenFilterType = 0;
	private int clockOffset = 0;
	private String outputFilename = null;
	private String tokensFilename = null;
	private String baseSecurityDomain = null;
	/**
	 * Unlike the reset and clear flags, these two start true.
	 */
	private boolean tokenFromDatabase = true;
	private boolean listTokenInfo = true;
	private boolean resetNextTokencodeMode = false;
	private boolean resetLastLoginDateTime = false;
	private boolean resetShutdownDate = false;
	private boolean clearUserLockoutStatus = false;

	public SyncTokensJobDTO() {
		// This calls super.setCategory because this class's own setCategory does nothing; an
		// unqualified call would dispatch to the override and leave the category unset.
		super.setCategory(BATCHJOB_NAME);
	}

	public void setBaseSecurityDomain(String value) {
		this.baseSecurityDomain = value;
	}

	public String getBaseSecurityDomain() {
		return (this.baseSecurityDomain);
	}

	public void setTokensFilename(String value) {
		this.tokensFilename = value;
	}

	public String getTokensFilename() {
		return (this.tokensFilename);
	}

	/**
	 * @param clearUserLockoutStatus the clearUserLockoutStatus to set
	 */
	public void setClearUserLockoutStatus(boolean clearUserLockoutStatus) {
		this.clearUserLockoutStatus = clearUserLockoutStatus;
	}

	/**
	 * @return the clearUserLockoutStatus
	 */
	public boolean isClearUserLockoutStatus() {
		return this.clearUserLockoutStatus;
	}

	public void setResetLastLoginDateTime(boolean resetLastLoginDateTime) {
		this.resetLastLoginDateTime = resetLastLoginDateTime;
	}

	public void setResetShutdownDate(boolean resetShutdownDate) {
		this.resetShutdownDate = resetShutdownDate;
	}

	public boolean isResetLastLoginDateTime() {
		return this.resetLastLoginDateTime;
	}

	/**
	 * <p>
	 * Determines if the Reset Shutdown Date flag is turned ON.
	 * </p>
	 *
	 * @return the resetShutdownDate flag
	 */
	public boolean isResetShutdownDate() {
		return this.resetShutdownDate;
	}

	public void setResetNextTokencodeMode(boolean value) {
		this.resetNextTokencodeMode = value;
	}

	public boolean isResetNextTokencodeMode() {
		return this.resetNextTokencodeMode;
	}

	public void setTokenFromDatabase(boolean value) {
		this.tokenFromDatabase = value;
	}

	public boolean isTokenFromDatabase() {
		return this.tokenFromDatabase;
	}

	public void setListTokenInfo(boolean listTokenInfo) {
		this.listTokenInfo = listTokenInfo;
	}

	public boolean isListTokenInfo() {
		return this.listTokenInfo;
	}

	public void setTokenFilterType(int tokenFilterType) {
		this.tokenFilterType = tokenFilterType;
	}

	public int getTokenFilterType() {
		return (this.tokenFilterType);
	}

	public void setClockOffset(int clockOffset) {
		this.clockOffset = clockOffset;
	}

	public int getClockOffset() {
		return (this.clockOffset);
	}

	public void setOutputFilename(String ouputFileName) {
		this.outputFilename = ouputFileName;
	}

	public String getOutputFilename() {
		return (this.outputFilename);
	}

	public void setClockOffsetType(int clockOffsetType) {
		this.clockOffsetType = clockOffsetType;
	}

	public int getClockOffsetType() {
		return (this.clockOffsetType);
	}

	/**
	 * Ignores the given class name.
	 */
	@Deprecated
	public void setBatchJobRunnerClassName(String className) {
		// no op
	}

	/**
	 * Always returns the sync tokens batch job runner class name.
	 */
	@Deprecated
	public String getBatchJobRunnerClassName() {
		return SYNC_TOKENS_BATCHJOB_CLASSNAME;
	}

	/**
	 * Ignores the given category; the constructor sets it once.
	 */
	@Override
	public void setCategory(String category) {
		// no op
	}

	/** {@inheritDoc} */
	@Override
	public BatchJobRunner createBatchJobRunner(boolean performValidation)
	throws InsufficientPrivilegeException, InvalidArgumentException {

		// The cast throws ClassCastException if the bean registered under BEAN_NAME is not a
		// BatchJobRunner.
		BatchJobRunner batchJobRunner = (BatchJobRunner) ComponentUtils
		.getBean(BEAN_NAME);
		// The name is set every time a runner is made and before the job is attached, so the
		// runner always receives a named job.
		this.setName(BATCHJOB_NAME);

		try {
			batchJobRunner.setBatchJob(this);

		} catch (Exception e) {
			// failures while attaching the job are ignored
		}

		// Validation runs only on request and only after the job is attached, so it sees this
		// job's current options.
		if (performValidation) {
			batchJobRunner.validate();
		}

		return batchJobRunner;
	}

	/**
	 * Always returns the sync tokens batch job runner class name.
	 */
	@Override
	public String retrieveBatchJobRunnerClassName() {
		return SYNC_TOKENS_BATCHJOB_CLASSNAME;
	}

	/** {@inheritDoc} */
	@Override
	public InstanceRestriction getInstanceRestriction() {
		// Returns the same restriction for every instance, whatever options are set.
		return InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
	}
}
