package com.rsa.authmgr.admin.testaccess;

import com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerListDTO;

import java.io.Serializable;

/**
 * <p>Title: TestAccessInfoDto.</p>
 * <p>Description: DTO for test access information</p>
 */
@Deprecated
public class TestAccessInfoDto implements Serializable {
    /** default serial version UID. */
    static final long serialVersionUID = -7847902916578777461L;

    /** Last Name. */
    private String lastName = null;

    /** First Name. */
    private String firstName = null;

    /** User's ID. */
    private String userId = null;

    /** Access Granted. */
    private boolean accessGranted = false;

    /** Group Name. */
    private String groupName = null;

    /** Agent Name. */
    private String agentName = null;

    /** Alias. */
    private String alias = null;

    /** Operating System shell name. */
    private String shell = null;

    /** Primary IP address. */
    private String primaryIp = null;

    /** An array of alternate IP addresses. */
    private String[] alternateIps = null;

    /** OAD allowed. */
    private boolean oadAllowed = false;

    /** OEAT allowed. */
    private boolean oeatAllowed = false;

    /** OEAP allowed. */
    private boolean oeapAllowed = false;

    /** Windows login allowed. */
    private boolean winLoginAllowed = false;

    /** Contact list. */
    private AgentProtocolServerListDTO contactList = null;

    /** Number of offline days. */
    private int numOfflineDays = 0;

    /** Operating System default shell name. */
    private String defShell = null;

    /** Access hours. */
    private String accessHours = null;

    // Constructors
    /**
     * Default constructor.
     */
    public TestAccessInfoDto() {

    }

    /**
     * @return Returns the accessGranted.
     */
    public boolean isAccessGranted() {
        return this.accessGranted;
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
        return this.agentName;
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
    public String[] getAlternateIps() {
        return this.alternateIps;
    }

    /**
     * @param alternateIps
     *            The alternateIps to set.
     */
    public void setAlternateIps(String[] alternateIps) {
        this.alternateIps = alternateIps;
    }

    /**
     * @return Returns the contactList.
     */
    public AgentProtocolServerListDTO getContactList() {
        return this.contactList;
    }

    /**
     * @param contactList <code>AgentProtocolServerListDTO</code>.
     *            The contactList to set.
     */
    public void setContactList(AgentProtocolServerListDTO contactList) {
        this.contactList = contactList;
    }

    /**
     * @return Returns the firstName.
     */
    public String getFirstName() {
        return this.firstName;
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
        return this.groupName;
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
        return this.lastName;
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
        return this.oadAllowed;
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
        return this.oeapAllowed;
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
        return this.oeatAllowed;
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
        return this.primaryIp;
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
        return this.userId;
    }

    /**
     * @param userId
     *            The userId to set.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return Returns the winLoginAllowed.
     */
    public boolean isWinLoginAllowed() {
        return this.winLoginAllowed;
    }

    /**
     * @param winLoginAllowed
     *            The winLoginAllowed to set.
     */
    public void setWinLoginAllowed(boolean winLoginAllowed) {
        this.winLoginAllowed = winLoginAllowed;
    }

    /**
     * @return Returns the alias.
     */
    public String getAlias() {
        return this.alias;
    }

    /**
     * @param alias
     *            The alias to set.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * @return Returns the shell.
     */
    public String getShell() {
        return this.shell;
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
        return this.numOfflineDays;
    }

    /**
     * @param numOfflineDays the numOfflineDays to set
     */
    public void setNumOfflineDays(int numOfflineDays) {
        this.numOfflineDays = numOfflineDays;
    }

    /**
     * @return the defShell
     */
    public String getDefShell() {
        return this.defShell;
    }

    /**
     * @param defShell the defShell to set
     */
    public void setDefShell(String defShell) {
        this.defShell = defShell;
    }

    /**
     * @return the accessHours
     */
    public String getAccessHours() {
        return this.accessHours;
    }

    /**
     * @param accessHours the accessHours to set
     */
    public void setAccessHours(String accessHours) {
        this.accessHours = accessHours;
    }

}
