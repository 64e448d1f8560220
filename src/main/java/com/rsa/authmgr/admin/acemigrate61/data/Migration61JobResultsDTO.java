/*
 * Carries the outcome of a migration job as plain serializable state: an output directory, the
 * locations of an HTML report, a zipped report and a log file, plus arrays of summary and
 * next-step messages. Every field starts null and changes only through its own setter, and no
 * method checks or derives anything, so a reader sees null for any value the producer never set.
 */
package com.rsa.authmgr.admin.acemigrate61.data;

import java.io.Serializable;

public class Migration61JobResultsDTO implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long	serialVersionUID					= 58548299984226488L;

	private String				migrationOutputDirectory			= null;
	private String				migrationHTMLReportLocation			= null;
	private String				migrationHTMLZipReportLocation		= null;
	private String				migrationLogFileLocation			= null;
	/**
	 * Both arrays are stored and returned by reference, not copied, so later edits by a caller
	 * show up in this object.
	 */
	private String[]			summaryMessages						= null;
	private String[]			nextSteps							= null;

	public String getMigrationHTMLReportLocation() {
		return migrationHTMLReportLocation;
	}

	public void setMigrationHTMLReportLocation( String migrationHTMLReportLocation) {
		this.migrationHTMLReportLocation = migrationHTMLReportLocation;
	}

	public String getMigrationHTMLZipReportLocation() {
		return migrationHTMLZipReportLocation;
	}

	public void setMigrationHTMLZipReportLocation(String migrationHTMLReportZippedLocation) {
		this.migrationHTMLZipReportLocation = migrationHTMLReportZippedLocation;
	}

	public String getMigrationOutputDirectory() {
		return migrationOutputDirectory;
	}

	public void setMigrationOutputDirectory(String migrationOutputDirectory) {
		this.migrationOutputDirectory= migrationOutputDirectory;
	}

	public String[] getNextSteps() {
		return nextSteps;
	}

	public void setNextSteps(String[] nextSteps) {
		this.nextSteps = nextSteps;
	}

	public String[] getSummaryMessages() {
		return summaryMessages;
	}

	public void setSummaryMessages(String[] summaryMessages) {
		this.summaryMessages = summaryMessages;
	}

	public String getMigrationLogFileLocation() {
		return migrationLogFileLocation;
	}

	public void setMigrationLogFileLocation(String migrationLogFileLocation) {
		this.migrationLogFileLocation = migrationLogFileLocation;
	}
}
