/*
 * Mutable holder for the migration inputs: the submit-batch flag, the license, dump and output
 * file names, the identity source and the mixed-migration flag. It is filled by the six-argument
 * constructor or by setters. The command reads submitBatch to choose its path, and the batch job
 * uses the license and dump names as its keys and in its name and description.
 */
package com.rsa.authmgr.admin.acemigrate.data;

import java.io.Serializable;

/**
 * Stores and maintain the parameters to be used by ACE migration business logic
 */
@Deprecated
public class AceMigrationParamDTO implements Serializable {

	private static final long serialVersionUID = 1895769459314781897L;
	private boolean submitBatch = false;
	private String licenseFileName = null;
	private String dumpFileName = null;
	private String outputFileName = null;
	private String identitySource = null;
	private boolean mixedMigration = false;

	public AceMigrationParamDTO() {
	}

	/**
	 * Argument order differs from field order, with identitySource before outputFileName; both are
	 * Strings, so swapping them still compiles.
	 */
	public AceMigrationParamDTO(boolean submitBatch, String licenseFileName,
			String dumpFileName, String identitySource, String outputFileName, boolean mixedMigration) {
		super();
		this.submitBatch = submitBatch;
		this.licenseFileName = licenseFileName;
		this.dumpFileName = dumpFileName;
		this.identitySource = identitySource;
		this.outputFileName = outputFileName;
		this.mixedMigration = mixedMigration;
	}

	public String getDumpFileName() {
		return dumpFileName;
	}

	public void setDumpFileName(String dumpFileName) {
		this.dumpFileName = dumpFileName;
	}

	public String getIdentitySource() {
		return identitySource;
	}

	public void setIdentitySource(String identitySource) {
		this.identitySource = identitySource;
	}

	public String getLicenseFileName() {
		return licenseFileName;
	}

	public void setLicenseFileName(String licenseFileName) {
		this.licenseFileName = licenseFileName;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	public boolean isSubmitBatch() {
		return submitBatch;
	}

	public void setSubmitBatch(boolean submitBatch) {
		this.submitBatch = submitBatch;
	}

	/**
	 * Returns every field to its default of null or false.
	 */
	public void reset() {
		this.licenseFileName = null;
		this.dumpFileName = null;
		this.identitySource = null;
		this.outputFileName = null;
		this.submitBatch = false;
		this.mixedMigration = false;
	}

	public boolean isMixedMigration() {
		return mixedMigration;
	}

	public void setMixedMigration(boolean mixedMigration) {
		this.mixedMigration = mixedMigration;
	}
	
}
