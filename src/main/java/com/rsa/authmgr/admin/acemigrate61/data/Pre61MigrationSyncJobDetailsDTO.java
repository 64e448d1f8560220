package com.rsa.authmgr.admin.acemigrate61.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * Class used to represent Migration Job Details
 * 
 */
public class Pre61MigrationSyncJobDetailsDTO implements Serializable {
	
	// Serial version UID for this class.
	private static final long serialVersionUID = 2875525233961181233L;

	// Constants used when performing scoped identity searches.
	public static final String SEARCH_SCOPE_BASE = "BASE";
	/**
	 * The three scope constants are plain strings, and the class never checks that searchScopeStr
	 * or syncGroupScopeStr holds one of them. Any string, or null, can be stored.
	 */
	public static final String SEARCH_SCOPE_ONE = "ONE";
	public static final String SEARCH_SCOPE_SUB = "SUB";

	// Legacy Sync Source types.
	public static final String LEGACY_SYNC_JOB_TYPE_ACTIVE = "ACTIVE";
	/**
	 * The source-type constants are plain strings, and setLdapTypeStr never checks that
	 * ldapTypeStr holds one of them.
	 */
	public static final String LEGACY_SYNC_JOB_TYPE_SUNONE = "SUNONE";
	public static final String LEGACY_SYNC_JOB_TYPE_NOVELL = "NOVELL";
	public static final String LEGACY_SYNC_JOB_TYPE_NETSCAPE = "NETSCAPE";
	// Job Details, or Definition
	private String jobName = null;
	/**
	 * -1 marks a job that has no assigned id yet. The setter accepts any int, including -1, so
	 * callers cannot rely on that marker alone.
	 */
	private int jobId = -1;
	/**
	 * runOnce, runInterval, exitStatus and enabled have no explicit initializer, so they start as
	 * false or 0 like any Java field.
	 */
	private boolean runOnce;
	private Date initialStart = null;
	private int runInterval;
	/**
	 * dateStarted and dateCompleted stay null until a run is recorded. Readers must handle null
	 * before comparing or formatting them.
	 */
	private Date dateStarted = null;
	private Date dateCompleted = null;
	private int exitStatus;
	private String summary = null;
	private boolean enabled;

	/***
	 * LDAP Identity Source used for sync: Properties
	 * 
	 ***/
	private String ldapHostName = null;
	/**
	 * 0 means no port has been set. The setter applies no range check, so negative values or
	 * values above 65535 are stored as given.
	 */
	private int portNumber = 0;
	private String ldapBaseDN = null;
	private String searchScopeStr = null;
	private String ldapTypeStr = null;
	/**
	 * Defaults to false, so a connection built from this object would not ask for SSL unless
	 * setSsl(true) is called.
	 */
	private boolean ssl = false;
	private String filter = null;
	/**
	 * Only the bind DN is held here. This object carries no bind password.
	 */
	private String bindDn = null;

	/***
	 * Sync Options
	 * 
	 * */
	// User Options
	private boolean delUsersNoLongerInLDAP = false;
	/**
	 * Both user options default to false, so a fresh object asks for neither deletion nor
	 * enable/disable syncing.
	 */
	private boolean disableEnableUsersPerLDAP = false;
	private String assignUsersToGroup = null;
	private String assignUserToSite = null;

	/***
	 * Group Options
	 * 
	 ***/
	private boolean syncGroupsFromLDAP = false;
	/**
	 * The group base DN, scope and filter are independent of ldapBaseDN, searchScopeStr and
	 * filter. Setting one set does not copy it into the other.
	 */
	private String syncGroupBaseDN = null;
	private String syncGroupScopeStr = null;
	private String syncGroupFilter = null;
	private boolean makeSiteFromGroupOULevel = false;
	private boolean deleteGroupMembershipNotFoundInLDAP = false;

	/***
	 * Mapping (Control) Attributes
	 * 
	 ***/
	// User Identity Info
	private String chDefaultLogin = null;
	private String chLastName = null;
	private String chFirstName = null;
	private String chDisabledUser = null;
	private String chGroupMembers = null;

	// chKey# and chData# pairs used to transfer additional fields.
	private String chKey1 = null;
	private String chData1 = null;
	private String chKey2 = null;
	private String chData2 = null;
	private String chKey3 = null;
	private String chData3 = null;
	private String chKey4 = null;
	private String chData4 = null;

	/***
	 * Results
	 ***/
	private int syncUsersFoundInLDAP = 0;

	/***
	 * For Job List Retrieval
	 */
	private boolean noSyncJobDefinitionFound = true;
	/**
	 * homeInstanceGUID is kept as a string. Nothing here parses it or checks its format.
	 */
	private String homeInstanceGUID = null;

	/**
	 * @return the assignUsersToGroup
	 */
	public String getAssignUsersToGroup() {
		return assignUsersToGroup;
	}

	/**
	 * @param assignUsersToGroup
	 *            the assignUsersToGroup to set
	 */
	public void setAssignUsersToGroup(String assignUsersToGroup) {
		this.assignUsersToGroup = assignUsersToGroup;
	}

	/**
	 * @return the assignUserToSite
	 */
	public String getAssignUserToSite() {
		return assignUserToSite;
	}

	/**
	 * @param assignUserToSite
	 *            the assignUserToSite to set
	 */
	public void setAssignUserToSite(String assignUserToSite) {
		this.assignUserToSite = assignUserToSite;
	}

	/**
	 * @return the bindDn
	 */
	public String getBindDn() {
		return bindDn;
	}

	/**
	 * @param bindDn
	 *            the bindDn to set
	 */
	public void setBindDn(String bindDn) {
		this.bindDn = bindDn;
	}

	/**
	 * @return the dateCompleted
	 */
	public Date getDateCompleted() {
		// The stored Date is returned as is, so a caller that mutates it changes this object's
		// state too. The same holds for dateStarted and initialStart.
		return dateCompleted;
	}

	/**
	 * @param dateCompleted
	 *            the dateCompleted to set
	 */
	public void setDateCompleted(Date dateCompleted) {
		// The Date reference is stored without copying, so later changes the caller makes to it
		// show up here.
		this.dateCompleted = dateCompleted;
	}

	/**
	 * @return the dateStarted
	 */
	public Date getDateStarted() {
		return dateStarted;
	}

	/**
	 * @param dateStarted
	 *            the dateStarted to set
	 */
	public void setDateStarted(Date dateStarted) {
		this.dateStarted = dateStarted;
	}

	/**
	 * @return the deleteGroupMembershipNotFoundInLDAP
	 */
	public boolean isDeleteGroupMembershipNotFoundInLDAP() {
		return deleteGroupMembershipNotFoundInLDAP;
	}

	/**
	 * @param deleteGroupMembershipNotFoundInLDAP
	 *            the deleteGroupMembershipNotFoundInLDAP to set
	 */
	public void setDeleteGroupMembershipNotFoundInLDAP(boolean deleteGroupMembershipNotFoundInLDAP) {
		this.deleteGroupMembershipNotFoundInLDAP = deleteGroupMembershipNotFoundInLDAP;
	}

	/**
	 * @return the delUsersNoLongerInLDAP
	 */
	public boolean isDelUsersNoLongerInLDAP() {
		return delUsersNoLongerInLDAP;
	}

	/**
	 * @param delUsersNoLongerInLDAP
	 *            the delUsersNoLongerInLDAP to set
	 */
	public void setDelUsersNoLongerInLDAP(boolean delUsersNoLongerInLDAP) {
		this.delUsersNoLongerInLDAP = delUsersNoLongerInLDAP;
	}

	/**
	 * @return the disableEnableUsersPerLDAP
	 */
	public boolean isDisableEnableUsersPerLDAP() {
		return disableEnableUsersPerLDAP;
	}

	/**
	 * @param disableEnableUsersPerLDAP
	 *            the disableEnableUsersPerLDAP to set
	 */
	public void setDisableEnableUsersPerLDAP(boolean disableEnableUsersPerLDAP) {
		this.disableEnableUsersPerLDAP = disableEnableUsersPerLDAP;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the exitStatus
	 */
	public int getExitStatus() {
		return exitStatus;
	}

	/**
	 * @param exitStatus
	 *            the exitStatus to set
	 */
	public void setExitStatus(int exitStatus) {
		this.exitStatus = exitStatus;
	}

	/**
	 * @return the filter
	 */
	public String getFilter() {
		return filter;
	}

	/**
	 * @param filter
	 *            the filter to set
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * @return the initialStart
	 */
	public Date getInitialStart() {
		return initialStart;
	}

	/**
	 * @param initialStart
	 *            the initialStart to set
	 */
	public void setInitialStart(Date initialStart) {
		this.initialStart = initialStart;
	}

	/**
	 * @return the jobId
	 */
	public int getJobId() {
		return jobId;
	}

	/**
	 * @param jobId
	 *            the jobId to set
	 */
	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	/**
	 * @return the jobName
	 */
	public String getJobName() {
		return jobName;
	}

	/**
	 * @param jobName
	 *            the jobName to set
	 */
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	/**
	 * @return the ldapBaseDN
	 */
	public String getLdapBaseDN() {
		return ldapBaseDN;
	}

	/**
	 * @param ldapBaseDN
	 *            the ldapBaseDN to set
	 */
	public void setLdapBaseDN(String ldapBaseDN) {
		this.ldapBaseDN = ldapBaseDN;
	}

	/**
	 * @return the ldapHostName
	 */
	public String getLdapHostName() {
		return ldapHostName;
	}

	/**
	 * @param ldapHostName
	 *            the ldapHostName to set
	 */
	public void setLdapHostName(String ldapHostName) {
		this.ldapHostName = ldapHostName;
	}

	/**
	 * @return the ldapType
	 */
	public String getLdapTypeStr() {
		return ldapTypeStr;
	}

	/**
	 * @param ldapType
	 *            the ldapType to set
	 */
	public void setLdapTypeStr(String ldapType) {
		// The parameter is named ldapType, but it is stored in ldapTypeStr.
		this.ldapTypeStr = ldapType;
	}

	/**
	 * @return the makeSiteFromGroupOULevel
	 */
	public boolean isMakeSiteFromGroupOULevel() {
		return makeSiteFromGroupOULevel;
	}

	/**
	 * @param makeSiteFromGroupOULevel
	 *            the makeSiteFromGroupOULevel to set
	 */
	public void setMakeSiteFromGroupOULevel(boolean makeSiteFromGroupOULevel) {
		this.makeSiteFromGroupOULevel = makeSiteFromGroupOULevel;
	}

	/**
	 * @return the portNumber
	 */
	public int getPortNumber() {
		return portNumber;
	}

	/**
	 * @param portNumber
	 *            the portNumber to set
	 */
	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	/**
	 * @return the runInterval
	 */
	public int getRunInterval() {
		return runInterval;
	}

	/**
	 * @param runInterval
	 *            the runInterval to set
	 */
	public void setRunInterval(int runInterval) {
		this.runInterval = runInterval;
	}

	/**
	 * @return the runOnce
	 */
	public boolean isRunOnce() {
		return runOnce;
	}

	/**
	 * @param runOnce
	 *            the runOnce to set
	 */
	public void setRunOnce(boolean runOnce) {
		this.runOnce = runOnce;
	}

	/**
	 * @return the searchScopeStr
	 */
	public String getSearchScopeStr() {
		return searchScopeStr;
	}

	/**
	 * @param searchScope
	 *            the searchScope to set
	 */
	public void setSearchScopeStr(String searchScope) {
		this.searchScopeStr = searchScope;
	}

	/**
	 * @return the ssl
	 */
	public boolean isSsl() {
		return ssl;
	}

	/**
	 * @param ssl
	 *            the ssl to set
	 */
	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

	/**
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * @param summary
	 *            the summary to set
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * @return the syncGroupBaseDN
	 */
	public String getSyncGroupBaseDN() {
		return syncGroupBaseDN;
	}

	/**
	 * @param syncGroupBaseDN
	 *            the syncGroupBaseDN to set
	 */
	public void setSyncGroupBaseDN(String syncGroupBaseDN) {
		this.syncGroupBaseDN = syncGroupBaseDN;
	}

	/**
	 * @return the syncGroupFilter
	 */
	public String getSyncGroupFilter() {
		return syncGroupFilter;
	}

	/**
	 * @param syncGroupFilter
	 *            the syncGroupFilter to set
	 */
	public void setSyncGroupFilter(String syncGroupFilter) {
		this.syncGroupFilter = syncGroupFilter;
	}

	/**
	 * @return the syncGroupScope
	 */
	public String getSyncGroupScopeStr() {
		return syncGroupScopeStr;
	}

	/**
	 * @param syncGroupScope
	 *            the syncGroupScope to set
	 */
	public void setSyncGroupScopeStr(String syncGroupScope) {
		this.syncGroupScopeStr = syncGroupScope;
	}

	/**
	 * @return the syncGroupsFromLDAP
	 */
	public boolean isSyncGroupsFromLDAP() {
		return syncGroupsFromLDAP;
	}

	/**
	 * @param syncGroupsFromLDAP
	 *            the syncGroupsFromLDAP to set
	 */
	public void setSyncGroupsFromLDAP(boolean syncGroupsFromLDAP) {
		this.syncGroupsFromLDAP = syncGroupsFromLDAP;
	}

	/**
	 * @return the syncUsersFoundInLDAP
	 */
	public int getSyncUsersFoundInLDAP() {
		return syncUsersFoundInLDAP;
	}

	/**
	 * @param syncUsersFoundInLDAP
	 *            the syncUsersFoundInLDAP to set
	 */
	public void setSyncUsersFoundInLDAP(int syncUsersFoundInLDAP) {
		this.syncUsersFoundInLDAP = syncUsersFoundInLDAP;
	}

	/**
	 * @return the chData1
	 */
	public String getChData1() {
		return chData1;
	}

	/**
	 * @param chData1
	 *            the chData1 to set
	 */
	public void setChData1(String chData1) {
		this.chData1 = chData1;
	}

	/**
	 * @return the chData2
	 */
	public String getChData2() {
		return chData2;
	}

	/**
	 * @param chData2
	 *            the chData2 to set
	 */
	public void setChData2(String chData2) {
		this.chData2 = chData2;
	}

	/**
	 * @return the chData3
	 */
	public String getChData3() {
		return chData3;
	}

	/**
	 * @param chData3
	 *            the chData3 to set
	 */
	public void setChData3(String chData3) {
		this.chData3 = chData3;
	}

	/**
	 * @return the chData4
	 */
	public String getChData4() {
		return chData4;
	}

	/**
	 * @param chData4
	 *            the chData4 to set
	 */
	public void setChData4(String chData4) {
		this.chData4 = chData4;
	}

	/**
	 * @return the chDefaultLogin
	 */
	public String getChDefaultLogin() {
		return chDefaultLogin;
	}

	/**
	 * @param chDefaultLogin
	 *            the chDefaultLogin to set
	 */
	public void setChDefaultLogin(String chDefaultLogin) {
		this.chDefaultLogin = chDefaultLogin;
	}

	/**
	 * @return the chDisabledUser
	 */
	public String getChDisabledUser() {
		return chDisabledUser;
	}

	/**
	 * @param chDisabledUser
	 *            the chDisabledUser to set
	 */
	public void setChDisabledUser(String chDisabledUser) {
		this.chDisabledUser = chDisabledUser;
	}

	/**
	 * @return the chFirstName
	 */
	public String getChFirstName() {
		return chFirstName;
	}

	/**
	 * @param chFirstName
	 *            the chFirstName to set
	 */
	public void setChFirstName(String chFirstName) {
		this.chFirstName = chFirstName;
	}

	/**
	 * @return the chGroupMembers
	 */
	public String getChGroupMembers() {
		return chGroupMembers;
	}

	/**
	 * @param chGroupMembers
	 *            the chGroupMembers to set
	 */
	public void setChGroupMembers(String chGroupMembers) {
		this.chGroupMembers = chGroupMembers;
	}

	/**
	 * @return the chKey1
	 */
	public String getChKey1() {
		return chKey1;
	}

	/**
	 * @param chKey1
	 *            the chKey1 to set
	 */
	public void setChKey1(String chKey1) {
		this.chKey1 = chKey1;
	}

	/**
	 * @return the chKey2
	 */
	public String getChKey2() {
		return chKey2;
	}

	/**
	 * @param chKey2
	 *            the chKey2 to set
	 */
	public void setChKey2(String chKey2) {
		this.chKey2 = chKey2;
	}

	/**
	 * @return the chKey3
	 */
	public String getChKey3() {
		return chKey3;
	}

	/**
	 * @param chKey3
	 *            the chKey3 to set
	 */
	public void setChKey3(String chKey3) {
		this.chKey3 = chKey3;
	}

	/**
	 * @return the chKey4
	 */
	public String getChKey4() {
		return chKey4;
	}

	/**
	 * @param chKey4
	 *            the chKey4 to set
	 */
	public void setChKey4(String chKey4) {
		this.chKey4 = chKey4;
	}

	/**
	 * @return the chLastName
	 */
	public String getChLastName() {
		return chLastName;
	}

	/**
	 * @param chLastName
	 *            the chLastName to set
	 */
	public void setChLastName(String chLastName) {
		this.chLastName = chLastName;
	}

	/**
	 * @return the noSyncJobDefinitionFound
	 */
	public boolean isNoSyncJobDefinitionFound() {
		return noSyncJobDefinitionFound;
	}

	/**
	 * @param noSyncJobDefinitionFound
	 *            the noSyncJobDefinitionFound to set
	 */
	public void setNoSyncJobDefinitionFound(boolean noSyncJobDefinitionFound) {
		this.noSyncJobDefinitionFound = noSyncJobDefinitionFound;
	}

	public String getHomeInstanceGUID() {
		return homeInstanceGUID;
	}

	public void setHomeInstanceGUID(String homeInstanceGUID) {
		this.homeInstanceGUID = homeInstanceGUID;
	}

}
