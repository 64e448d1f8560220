/*
 * Holds the inputs for a migration run as a serializable bean: file and directory locations,
 * string identifiers, a name-value mapping array and sixteen boolean switches. Nothing is
 * validated or combined here. Each setter stores its argument as given and each getter returns it,
 * so any rule about which options go together lives in the code that reads this object. Defaults
 * matter because a caller that sets nothing still gets nine switches on and seven off.
 */
package com.rsa.authmgr.admin.acemigrate61.data;

import com.rsa.common.NameValuePair;

import java.io.Serializable;

public final class Migration61ParametersDTO implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -8495842049011809678L;

    /**
     * String fields default to null, so a reader cannot tell a value never set apart from one
     * explicitly set to null.
     */
    private String  dumpFileName                          = null;
    private String  licenseFileName                       = null;
    private String  startupPfFile                         = null;
    private String  logDumpFileName                       = null;
    private String  outputFileDir                         = null;
    private String  attributeMapDir                       = null;
    /**
     * These three switches default to false, so a caller must turn each one on explicitly.
     */
    private boolean dryRun                                = false;
    private boolean stopOnError                           = false;
    private boolean processDeltaRecordsOnly               = false;
    /**
     * These four switches, and ldapNotFoundMoveToIS, convertNTLMToUPN, migrateAdminRoles,
     * detailedOutputReport and rejectUnsupportedCharRecords, start true, so leaving them unset
     * leaves them on.
     */
    private boolean migrateSystemSettings                 = true;
    private boolean migrateRADIUSConfig                   = true;
    private boolean migrateCrossRealm                     = true;
    private boolean protectIp                             = true;
    private String  singleIDDestName                      = null;
    private boolean ldapNotFoundMoveToIS                  = true;
    private boolean migrateSyncJobsToLDAP                 = false;
    private String  mjobid                                = null;
    private String  targetSubDomain                       = null;
    /**
     * Serializing this object succeeds only if every non-null element of this array has a
     * serializable class.
     */
    private NameValuePair[] syncJobToISMapping            = null;
    private boolean migrateEmptyGroup                     = false;
    private boolean convertNTLMToUPN                      = true;
    private boolean migrateAdminRoles                     = true;
    private boolean compressOutputLogs                    = false;
    private boolean detailedOutputReport                  = true;
    /**
     * The two unsupported-character switches default to reject on and replace off; nothing here
     * stops both being true or both false, so the reading code decides which one wins.
     */
    private boolean rejectUnsupportedCharRecords          = true;
    private boolean replaceUnsupportedCharRecords         = false;

    /**
	 * @param migrateEmptyGroup the migrateEmptyGroup to set
	 */
	public void setMigrateEmptyGroup(boolean migrateEmptyGroup) {
		this.migrateEmptyGroup = migrateEmptyGroup;
	}

	/**
	 * @return the migrateEmptyGroup
	 */
	public boolean isMigrateEmptyGroup() {
		return migrateEmptyGroup;
	}

	public boolean isDryRun() {
		return dryRun;
	}

	public void setDryRun(boolean dryRun) {
		this.dryRun = dryRun;
	}

	public boolean isLdapNotFoundMoveToIS() {
		return ldapNotFoundMoveToIS;
	}

	public void setLdapNotFoundMoveToIS(boolean argLdapNotFoundMoveToIS) {
		this.ldapNotFoundMoveToIS = argLdapNotFoundMoveToIS;
	}

	public boolean isMigrateCrossRealm() {
		return migrateCrossRealm;
	}

	public void setMigrateCrossRealm(boolean migrateCrossRealm) {
		this.migrateCrossRealm = migrateCrossRealm;
	}

	public boolean isMigrateRADIUSConfig() {
		return migrateRADIUSConfig;
	}

	public void setMigrateRADIUSConfig(boolean migrateRADIUSConfig) {
		this.migrateRADIUSConfig = migrateRADIUSConfig;
	}

	public boolean isMigrateSystemSettings() {
		return migrateSystemSettings;
	}

	public void setMigrateSystemSettings(boolean migrateSystemSettings) {
		this.migrateSystemSettings= migrateSystemSettings;
	}

	public boolean isProcessDeltaRecordsOnly() {
		return processDeltaRecordsOnly;
	}

	public void setProcessDeltaRecordsOnly(boolean processDeltaRecordsOnly) {
		this.processDeltaRecordsOnly = processDeltaRecordsOnly;
	}

	public String getSingleIDDestName() {
		return singleIDDestName;
	}

	public void setSingleIDDestName(String singleIDDestName) {
		this.singleIDDestName = singleIDDestName;
	}

	public String getDumpFileName() {
		return dumpFileName;
	}

	public void setDumpFileName(String dumpFileName) {
		this.dumpFileName = dumpFileName;
	}

	public String getLicenseFileName() {
		return licenseFileName;
	}

	/**
	 * The parameter name differs from the field, but the value lands in licenseFileName and is
	 * what getLicenseFileName returns.
	 */
	public void setLicenseFileName(String licenseFileLocation) {
		this.licenseFileName = licenseFileLocation;
	}

	public String getStartupPfFile() {
		return startupPfFile;
	}

	/**
	 * Whatever its parameter is called, the argument is stored as startupPfFile.
	 */
	public void setStartupPfFile(String localeFileLocation) {
		this.startupPfFile = localeFileLocation;
	}

	public boolean isMigrateSyncJobsToLDAP() {
		return migrateSyncJobsToLDAP;
	}

	public void setMigrateSyncJobsToLDAP(boolean migrateSyncJobsToLDAP) {
		this.migrateSyncJobsToLDAP = migrateSyncJobsToLDAP;
	}

	public boolean isStopOnError() {
		return stopOnError;
	}

	public void setStopOnError(boolean stopOnError) {
		this.stopOnError = stopOnError;
	}

	public String getMjobid() {
		return mjobid;
	}

	public void setMjobid(String mjobid) {
		this.mjobid = mjobid;
	}

	public String getOutputFileDir() {
		return outputFileDir;
	}

	public void setOutputFileDir(String outputFileDir) {
		this.outputFileDir = outputFileDir;
	}

	public String getTargetSubDomain() {
		return targetSubDomain;
	}

	public void setTargetSubDomain(String targetSubDomain) {
		this.targetSubDomain = targetSubDomain;
	}

	public NameValuePair[] getSyncJobToISMapping() {
		return syncJobToISMapping;
	}

	/**
	 * The passed array becomes the field itself, without copying, so later changes the caller
	 * makes to its elements are seen here too.
	 */
	public void setSyncJobToISMapping(NameValuePair[] migrationUserRepositoryList) {
		this.syncJobToISMapping = migrationUserRepositoryList;
	}

	public boolean isConvertNTLMToUPN() {
		return convertNTLMToUPN;
	}

	public void setConvertNTLMToUPN(boolean convertNTLMToUPN) {
		this.convertNTLMToUPN = convertNTLMToUPN;
	}

	public String getAttributeMapDir() {
		return attributeMapDir;
	}

	/**
	 * The argument is stored as attributeMapDir, despite the parameter's different name.
	 */
	public void setAttributeMapDir(String mapFileDir) {
		this.attributeMapDir = mapFileDir;
	}

	public boolean isMigrateAdminRoles() {
		return migrateAdminRoles;
	}

	public void setMigrateAdminRoles(boolean migrateAdminRoles) {
		this.migrateAdminRoles = migrateAdminRoles;
	}

	public String getLogDumpFileName() {
		return logDumpFileName;
	}

	/**
	 * Sets logDumpFileName, which is a separate field from dumpFileName; neither setter affects
	 * the other.
	 */
	public void setLogDumpFileName(String logFileName) {
		this.logDumpFileName = logFileName;
	}

	public boolean isCompressOutputLogs() {
		return compressOutputLogs;
	}

	public void setCompressOutputLogs(boolean compressOutputLogs) {
		this.compressOutputLogs = compressOutputLogs;
	}

	public boolean isDetailedOutputReport() {
		return detailedOutputReport;
	}

	public void setDetailedOutputReport(boolean detailedOutputReport) {
		this.detailedOutputReport = detailedOutputReport;
	}

	public boolean isRejectUnsupportedCharRecords() {
		return rejectUnsupportedCharRecords;
	}

	public void setRejectUnsupportedCharRecords(boolean rejectUnsupportedCharRecords) {
		this.rejectUnsupportedCharRecords = rejectUnsupportedCharRecords;
	}

	public boolean isReplaceUnsupportedCharRecords() {
		return replaceUnsupportedCharRecords;
	}

	public void setReplaceUnsupportedCharRecords(boolean replaceUnsupportedCharRecords) {
		this.replaceUnsupportedCharRecords = replaceUnsupportedCharRecords;
	}

	/**
	 * Unlike most pairs here, the setter comes before its getter; protectIp starts true.
	 */
	public void setProtectIp(boolean protectIp) {
		this.protectIp = protectIp;
	}
	
	/**
	 * @return protectIp
	 */
	public boolean isProtectIp() {
		return protectIp;
	}

}
