package com.rsa.authmgr.internal.admin.testaccess;

import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList;

import java.util.Collection;

public class TestAccessInfo {
	private String lastName;

	private String firstName;

	private String userId;

	private boolean accessGranted;

	private String groupName;

	private String agentName;

	private String alias;

	private String shell;

	private String primaryIp;

	private Collection<String> alternateIps;

	private boolean oadAllowed;

	private boolean oeatAllowed;

	private boolean oeapAllowed;

	private boolean winLoginAllowed;

	private AgentProtocolServerList contactList;

	private int numOfflineDays;
	private String defShell;
	private String accessHours;

	public TestAccessInfo() {
		this.accessGranted = false;
		this.alias = null;
		this.shell = null;
		this.oadAllowed = false;
		this.oeatAllowed = false;
		this.oeapAllowed = false;
		this.winLoginAllowed = false;
		this.numOfflineDays = 0;
		this.defShell = null;
		this.accessHours = null;
	}

	/**
	 * @return Returns the accessGranted.
	 */
	public boolean isAccessGranted() {
		return accessGranted;
	}

	/**
	 * @param accessGranted
	 *            The accessGranted to set.
	 */
	public void setAccessGranted(boolean accessGranted) {
		this.accessGranted = accessGranted;
	}

	/**
	 * @return Returns the agentName.
	 */
	public String getAgentName() {
		return agentName;
	}

	/**
	 * @param agentName
	 *            The agentName to set.
	 */
	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	/**
	 * @return Returns the alternateIps.
	 */
	public Collection<String> getAlternateIps() {
		return alternateIps;
	}

	/**
	 * @param alternateIps
	 *            The alternateIps to set.
	 */
	public void setAlternateIps(Collection<String> alternateIps) {
		this.alternateIps = alternateIps;
	}

	/**
	 * @return Returns the contactList.
	 */
	public AgentProtocolServerList getContactList() {
		return contactList;
	}

	/**
	 * @param contactList
	 *            The contactList to set.
	 */
	public void setContactList(AgentProtocolServerList contactList) {
		this.contactList = contactList;
	}

	/**
	 * @return Returns the firstName.
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * @param firstName
	 *            The firstName to set.
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * @return Returns the groupName.
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @param groupName
	 *            The groupName to set.
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * @return Returns the lastName.
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * @param lastName
	 *            The lastName to set.
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * @return Returns the oadAllowed.
	 */
	public boolean isOadAllowed() {
		return oadAllowed;
	}

	/**
	 * @param oadAllowed
	 *            The oadAllowed to set.
	 */
	public void setOadAllowed(boolean oadAllowed) {
		this.oadAllowed = oadAllowed;
	}

	/**
	 * @return Returns the oeapAllowed.
	 */
	public boolean isOeapAllowed() {
		return oeapAllowed;
	}

	/**
	 * @param oeapAllowed
	 *            The oeapAllowed to set.
	 */
	public void setOeapAllowed(boolean oeapAllowed) {
		this.oeapAllowed = oeapAllowed;
	}

	/**
	 * @return Returns the oeatAllowed.
	 */
	public boolean isOeatAllowed() {
		return oeatAllowed;
	}

	/**
	 * @param oeatAllowed
	 *            The oeatAllowed to set.
	 */
	public void setOeatAllowed(boolean oeatAllowed) {
		this.oeatAllowed = oeatAllowed;
	}

	/**
	 * @return Returns the primaryIp.
	 */
	public String getPrimaryIp() {
		return primaryIp;
	}

	/**
	 * @param primaryIp
	 *            The primaryIp to set.
	 */
	public void setPrimaryIp(String primaryIp) {
		this.primaryIp = primaryIp;
	}

	/**
	 * @return Returns the userId.
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            The userId to set.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return identification if the user is allowed to log in to windows.
	 */
	public boolean isWinLoginAllowed() {
		return this.winLoginAllowed;
	}

	/**
	 * @param flag
	 *            indicating if win login is allowed
	 */
	public void setWinLoginAllowed(boolean flag) {
		this.winLoginAllowed = flag;
	}

	/**
	 * @return Returns the alias.
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * @param alias
	 * The alias to set.
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * @return Returns the shell.
	 */
	public String getShell() {
		return shell;
	}

	/**
	 * @param shell
	 *            The shell to set.
	 */
	public void setShell(String shell) {
		this.shell = shell;
	}

	/**
	 * @return the numOfflineDays
	 */
	public int getNumOfflineDays() {
		return numOfflineDays;
	}

	/**
	 * @param numOfflineDays
	 *            the numOfflineDays to set
	 */
	public void setNumOfflineDays(int numOfflineDays) {
		this.numOfflineDays = numOfflineDays;
	}
	
	/**
	 * @return the defShell
	 */
	public String getDefShell() {
		return defShell;
	}

	/**
	 * @param defShell
	 *            the defShell to set
	 */
	public void setDefShell(String defShell) {
		this.defShell = defShell;
	}
	
	/**
	 * @return the accessHours
	 */
	public String getAccessHours() {
		return accessHours;
	}

	/**
	 * @param accessHours the accessHours to set
	 */
	public void setAccessHours(String accessHours) {
		this.accessHours = accessHours;
	}

	public static int toggleMode;
}
