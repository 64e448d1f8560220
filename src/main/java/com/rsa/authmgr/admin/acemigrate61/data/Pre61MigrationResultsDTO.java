/*
 * Reports findings as a serializable bean: yes/no flags for many kinds of records, two integer
 * counts, an array of LDAP sync job details, a sync-job-to-GUID mapping array and an array of NTLM
 * domain names. Each value is set by its own setter and read back unchanged. No member derives one
 * value from another, so the flags, counts and arrays can disagree unless the code that fills them
 * keeps them in step. Every flag starts false, both counts start at zero and all three arrays
 * start null, and a reader sees those values for anything never set.
 */
package com.rsa.authmgr.admin.acemigrate61.data;

import com.rsa.common.NameValuePair;

import java.io.Serializable;

public final class Pre61MigrationResultsDTO implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long	serialVersionUID				= 9017639279070056880L;

	private boolean						usersFound						= false;
	private boolean						agentsFound						= false;
	private boolean						selfRegisteredAgentFound		= false;
	private boolean						tokensFound						= false;
	/**
	 * syncJobsFound and numberOfSyncJobs are independent: setting a count of 3 does not turn the
	 * flag on, and the flag can be true while the count stays at 0.
	 */
	private boolean						syncJobsFound					= false;
	private int							numberOfSyncJobs				= 0;
	private boolean						administrativeRolesFound		= false;
	private boolean						crossRealmsFound				= false;
	private boolean						customAgentExtensionsFound		= false;
	private boolean						customTokenExtensionsFound		= false;
	private boolean						deltaRecordsFound				= false;
	private boolean						customUserExtensionsFound		= false;
	private boolean						groupsFound						= false;
	private boolean						oneTimePasswordsFound			= false;
	private boolean						radiusProfilesFound				= false;
	private boolean 					sitesFound						= false;
	/**
	 * Serialization works only if each non-null element has a serializable class, and the array's
	 * length need not match numberOfSyncJobs.
	 */
	private Pre61MigrationSyncJobDetailsDTO[] ldapSyncJobDetails		= null;
	/**
	 * Stored as given with no range check, so a negative value is accepted.
	 */
	private int							nonLdapUserCount				= 0;
	private NameValuePair[]				syncJobToISGuidMapping			= null;
	private boolean						unsupportedCharactersFound		= false;
	private boolean						ntlmFormatLoginIdFound			= false;
	/**
	 * This array is null until set, so a reader has to handle null separately from an empty array;
	 * it is not tied to ntlmFormatLoginIdFound.
	 */
	private String[]					ntlmDomainNamesFound			= null;
	private boolean						unsupportedLDAPSyncJobFound 	= false;

	public boolean isAgentsFound() {
		return agentsFound;
	}

	public void setAgentsFound(boolean agentsFound) {
		this.agentsFound = agentsFound;
	}

	public boolean isSyncJobsFound() {
		return syncJobsFound;
	}

	public void setSyncJobsFound(boolean syncJobsFound) {
		this.syncJobsFound = syncJobsFound;
	}

	public boolean isTokensFound() {
		return tokensFound;
	}

	public void setTokensFound(boolean tokensFound) {
		this.tokensFound = tokensFound;
	}

	public boolean isUsersFound() {
		return usersFound;
	}

	public void setUsersFound(boolean usersFound) {
		this.usersFound = usersFound;
	}

	public int getNumberOfSyncJobs() {
		return numberOfSyncJobs;
	}

	public void setNumberOfSyncJobs(int argNumberOfSyncJobs) {
		this.numberOfSyncJobs = argNumberOfSyncJobs;
	}

	public boolean isAdministrativeRolesFound() {
		return administrativeRolesFound;
	}

	public boolean isCrossRealmsFound() {
		return crossRealmsFound;
	}

	public boolean isCustomAgentExtensionsFound() {
		return customAgentExtensionsFound;
	}

	public boolean isCustomTokenExtensionsFound() {
		return customTokenExtensionsFound;
	}

	public boolean isCustomUserExtensionsFound() {
		return customUserExtensionsFound;
	}

	public boolean isDeltaRecordsFound() {
		return deltaRecordsFound;
	}

	public boolean isGroupsFound() {
		return groupsFound;
	}

	public boolean isOneTimePasswordsFound() {
		return oneTimePasswordsFound;
	}

	public boolean isRadiusProfilesFound() {
		return radiusProfilesFound;
	}

	/**
	 * The setters for the flags above come after their getters; each one overwrites its flag, so a
	 * later false clears an earlier true.
	 */
	public void setAdministrativeRolesFound(boolean administrativeRolesFound) {
		this.administrativeRolesFound = administrativeRolesFound;
	}

	public void setCrossRealmsFound(boolean crossRealmsFound) {
		this.crossRealmsFound = crossRealmsFound;
	}

	public void setCustomAgentExtensionsFound(boolean customAgentExtensionsFound) {
		this.customAgentExtensionsFound = customAgentExtensionsFound;
	}

	public void setCustomTokenExtensionsFound(boolean customTokenExtensionsFound) {
		this.customTokenExtensionsFound = customTokenExtensionsFound;
	}

	public void setCustomUserExtensionsFound(boolean customUserExtensionsFound) {
		this.customUserExtensionsFound = customUserExtensionsFound;
	}

	public void setDeltaRecordsFound(boolean deltaRecordsFound) {
		this.deltaRecordsFound = deltaRecordsFound;
	}

	public void setGroupsFound(boolean groupsFound) {
		this.groupsFound = groupsFound;
	}

	public void setOneTimePasswordsFound(boolean oneTimePasswordsFound) {
		this.oneTimePasswordsFound = oneTimePasswordsFound;
	}

	public void setRadiusProfilesFound(boolean radiusProfilesFound) {
		this.radiusProfilesFound = radiusProfilesFound;
	}

	public Pre61MigrationSyncJobDetailsDTO[] getLdapSyncJobDetails() {
		return ldapSyncJobDetails;
	}

	/**
	 * The caller's array is stored directly, so later edits to it show through
	 * getLdapSyncJobDetails.
	 */
	public void setLdapSyncJobDetails(Pre61MigrationSyncJobDetailsDTO[] ldapSyncJobDetails) {
		this.ldapSyncJobDetails = ldapSyncJobDetails;
	}

	public int getNonLdapUserCount() {
		return nonLdapUserCount;
	}

	public void setNonLdapUserCount(int nonLdapUserCount) {
		this.nonLdapUserCount = nonLdapUserCount;
	}

	public NameValuePair[] getSyncJobToISGuidMapping() {
		return syncJobToISGuidMapping;
	}

	/**
	 * The array is stored by reference like the others; null is a valid value and is what
	 * getSyncJobToISGuidMapping returns until this runs.
	 */
	public void setSyncJobToISGuidMapping(NameValuePair[] syncJobToISGuidMapping) {
		this.syncJobToISGuidMapping = syncJobToISGuidMapping;
	}

	/**
	 * The setter comes before its getter here; this flag is stored apart from agentsFound, and
	 * setting one leaves the other unchanged.
	 */
	public void setSelfRegisteredAgentFound(boolean selfRegisteredAgentFound) {
		this.selfRegisteredAgentFound = selfRegisteredAgentFound;
	}

	public boolean isSelfRegisteredAgentFound() {
		return selfRegisteredAgentFound;
	}

	public boolean isUnsupportedCharactersFound() {
		return unsupportedCharactersFound;
	}

	public void setUnsupportedCharactersFound(boolean unsupportedCharactersFound) {
		this.unsupportedCharactersFound = unsupportedCharactersFound;
	}

	public boolean isNtlmFormatLoginIdFound() {
		return ntlmFormatLoginIdFound;
	}

	public void setNtlmFormatLoginIdFound(boolean ntlmFormatLoginIdFound) {
		this.ntlmFormatLoginIdFound = ntlmFormatLoginIdFound;
	}

	public String[] getNtlmDomainNamesFound() {
		return ntlmDomainNamesFound;
	}

	public void setNtlmDomainNamesFound(String[] ntlmDomainNamesFound) {
		this.ntlmDomainNamesFound = ntlmDomainNamesFound;
	}

	public boolean isUnsupportedLDAPSyncJobFound() {
		return unsupportedLDAPSyncJobFound;
	}

	public void setUnsupportedLDAPSyncJobFound(boolean unsupportedLDAPSyncJobFound) {
		this.unsupportedLDAPSyncJobFound = unsupportedLDAPSyncJobFound;
	}

	/**
	 * @return the sitesFound
	 */
	public boolean isSitesFound() {
		return sitesFound;
	}

	/**
	 * @param sitesFound the sitesFound to set
	 */
	public void setSitesFound(boolean sitesFound) {
		// Like every other setter here, it only stores the value and has no side effects.
		this.sitesFound = sitesFound;
	}
}
