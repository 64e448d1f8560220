package com.rsa.authmgr.admin.agentmgt.data;

import com.rsa.authmgr.admin.hostmgt.data.HostDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * Agent details
 */
public class ListAgentDTO implements Serializable{

	/**
	 * Fixed serial version shared by all serialized list entries; AgentDTO declares its own.
	 */
	static final long serialVersionUID = -2919165238338256286L;
	
    /*
     * Guid for the Record
     */
    private String guid;
    
    /**
     * Free form notes 
     */
    private String notes;
    
    /**
     * Last modified On timeStamp
     */
    private Date lastModifiedOn;
    
    /**
     * Last Modified By
     */
    private String lastModifiedBy;
    
    /**
     * Securitydomain Name
     */
    private String securityDomainName;
    
    /**
     * Security Domain where the agent host resides
     */
    private String securityDomainId;
    
    /**
     * whether the node secret is already sent or not
     */
    private boolean sentNodeSecret;
    
    /**
     * Type of the agent
     */
    private int agentType;

    /**
     * Boolean param to check if the ListAgentDTO agent is  enabled or disabled.
     */
    private boolean enabled;

    /**
     * Boolean param to indicate if the ListAgentDTO has restrictions
    */
    private boolean restriction;
    
    /**
     * Registered agents row version
     */
    private long rowVersion = -1L;
    
    /**
     * a flag to indicate whether ipProtection is enabled or not(default is false)
     */
    private boolean ipProtected = false;    
    /**
     * Last modified On time stamp by auto registration
     */
    private Date lastModifiedAutoReg;

    /**
     * Host Object contains Name, IPs and Descriptions
     */
    private HostDTO host = new HostDTO();  
    
    /**
     * Offline Auth Data Refresh Required field
     */
    private boolean offlineAuthDataRefreshRequired; 

    /**
     * Alternate ipAddresses for the agent host
     */
    private String[] alternateAddresses; 
    
    /**
     * String representing the Radius Profile GUID assigned to the agent
     */
    private String radiusProfileGuid;
    
    /**
     * Indicates if the trusted realm authentication is enabled for the agent
     */
    private boolean trustedRealmAuthEnabled;
    
    /**
     * Trusted user authentication.  When trusted realm authentication is enabled,
     * this attribute indicates whether all trusted users are trusted or only trusted
     * users who have been granted access to this agent.
     */
    private TrustedUserAuthentication trustedUserAuth;

    /**
     * Indicates the accepted of credential types allowed at this agent   
     */
    private CredentialType[] acceptedCredentialTypes;
    
    /**
     * Constructor
     */
    public ListAgentDTO() {
        // Every new agent starts with a fresh host object that is not a primary server; replacing
        // it through setHost skips this default.
        super();
        host.setPrimaryServer(false);
    }
    
    /**
     * Starts at -1 until a value is set, which marks a record whose version has not been set.
     */
    public long getRowVersion() {
        return rowVersion;
    }
    
    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public boolean getEnabled() {
        return this.enabled;
    }

    public void setRestriction(boolean restriction) {
        this.restriction = restriction;
    }
    
    public boolean getRestriction() {
        return this.restriction;
    }

    public void setAgentType(int agentType) {
        this.agentType = agentType;
    }
    
    public int getAgentType() {
        return this.agentType;
    }

    public void setSentNodeSecret(boolean sentNodeSecret) {
        this.sentNodeSecret = sentNodeSecret;
    }
    
    public boolean getSentNodeSecret() {
        return this.sentNodeSecret;
    }
    
    /**
     * @return <CODE>lastModifiedBy</CODE>
     * 
     */
    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    /**
     * Set the <CODE>lastModifiedBy</CODE>
     * 
     * @param lastModifiedBy
     *            The lastModifiedBy to set.
     */
    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public Date getLastModifiedOn() {
        return lastModifiedOn;
    }
    
    /**
     * Keeps a private copy of the date, so changing the caller's Date later does not alter this
     * record. Null clears the value.
     */
    public void setLastModifiedOn(Date date) {
    	if(date != null)
    		lastModifiedOn = new Date(date.getTime());
    	else
    		lastModifiedOn = null;
    	
    }
    /**
     * @return <CODE>name</CODE>
     * 
     */
    public String getName() {
        // Name and primary address are not stored here; they read and write the current host, so
        // setHost replaces them too.
        return host.getName();
    }

    /**
     * Set the <CODE>name</CODE>
     * 
     * @param name
     *            The name to set.
     */
    public void setName(String name) {
        host.setName(name);
    }

    /**
     * @return <CODE>guid</CODE>
     * 
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Set the <CODE>guid</CODE>
     * 
     * @param guid
     *            The guid to set.
     */
    public void setGuid(String guid) {
        // Copies the string; a null guid throws NullPointerException here rather than being
        // stored.
        this.guid = new String(guid);
    }

    /**
     * @return <CODE>notes</CODE>
     * 
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Set the <CODE>notes</CODE>
     * 
     * @param notes
     *            The notes to set.
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * @return <CODE>securityDomainId</CODE>
     * 
     */
    public String getSecurityDomainId() {
        return securityDomainId;
    }

    /**
     * Set the <CODE>securityDomainId</CODE>
     * 
     * @param securityDomainId
     *            The securityDomainId to set.
     */
    public void setSecurityDomainId(String securityDomainId) {
        this.securityDomainId = securityDomainId;
    }


    /**
     * @return <CODE>securityDomainName</CODE>
     * 
     */
    public String getSecurityDomainName() {
        return securityDomainName;
    }

    /**
     * Set the <CODE>securityDomainName</CODE>
     * 
     * @param securityDomainName
     *            The securityDomainName to set.
     */
    public void setSecurityDomainName(String securityDomainName) {
        this.securityDomainName = securityDomainName;
    }
    
    /**
     * @return the host
     */
    public HostDTO getHost() {
        // Returns the live host object; changes to it alter this agent's name, address and server
        // flag.
        return host;
    }
    
    /**
     * @param host The host to set
     */
    public void setHost(HostDTO host) {
        this.host = host;
    }
    
    /**
     * @param primaryAddress The primaryAddress to set.
     */
    public void setPrimaryAddress(String primaryAddress) {
        host.setPrimaryIpAddress(primaryAddress);
    }
    
    /**
     * @return the primaryAddress.
     */
    public String getPrimaryAddress() {
        return host.getPrimaryIpAddress();
    }
    
    /**
     * Set Alternate Address
     * @param alternateAddresses The alternateAddresses to set
     */
    public void setAlternateAddresses(String [] alternateAddresses) {
        this.alternateAddresses = alternateAddresses;
    }
    
    /**
     * @return the alternateAddresses
     */
    public String [] getAlternateAddresses() {
        return alternateAddresses;
    }

    /**
     * @return <CODE>offlineAuthDataRefreshRequired</CODE>
     * 
     */
    public boolean isOfflineAuthDataRefreshRequired() {
        return offlineAuthDataRefreshRequired;
    }

    /**
     * Set the <CODE>offlineAuthDataRefreshRequired</CODE>
     * 
     * @param offlineAuthDataRefreshRequired
     *            The offlineAuthDataRefreshRequired to set.
     */
    public void setOfflineAuthDataRefreshRequired(boolean offlineAuthDataRefreshRequired) {
        this.offlineAuthDataRefreshRequired = offlineAuthDataRefreshRequired;
    }
    
    /**
     * Method to return if this host is Agent only
     * @return true if the host is not used by a server
     */
    public boolean isAgentOnlyHost() {
        // Derived from the host's used-by-server flag, so this is always the opposite of
        // host.isUsedByServer().
        return !host.isUsedByServer(); 
    }
    
    /**
     * @param agentOnlyHost The agentOnlyHost to set.
     */
    public void setAgentOnlyHost(boolean agentOnlyHost) {
        // Writes the inverse into the host: passing true marks the host as not used by a server.
        host.setUsedByServer(!agentOnlyHost);
    }

    /**
     * @return <CODE>ipProtected</CODE>
     * 
     */
    public boolean isIpProtected() {
    
        return ipProtected;
    }

    /**
     * Set the <CODE>ipProtected</CODE>
     * 
     * @param ipProtected
     *            The ipProtected to set.
     */
    public void setIpProtected(boolean ipProtected) {
    
        this.ipProtected = ipProtected;
    }

    
    /**
     * @return <CODE>lastModifiedAutoReg</CODE>
     * 
     */
    public Date getLastModifiedAutoReg() {
    
        return lastModifiedAutoReg;
    }

    /**
     * Set the <CODE>lastModifiedAutoReg</CODE>
     * 
     * @param date
     *            The lastModifiedAutoReg to set.
     */
    public void setLastModifiedAutoReg(Date date) {
    
        // Stores a private copy like setLastModifiedOn; null clears the value.
        if(date != null)
            this.lastModifiedAutoReg = new Date(date.getTime());
    	else
    		this.lastModifiedAutoReg = null;
    }
    
    /**
     * @return <CODE>radiusProfileGuid</CODE>
     * 
     */
    public String getRadiusProfileGuid() {
        return radiusProfileGuid;
    }

    /**
     * Set the <CODE>radiusProfileGuid</CODE>
     * 
     * @param radiusProfileGuid
     *            The radiusProfileGuid to set.
     */
    public void setRadiusProfileGuid(String radiusProfileGuid) {
        this.radiusProfileGuid = radiusProfileGuid;
    }
    
    /**
     * @return <CODE>trustedRealmAuthEnabled</CODE>
     * 
     */
    public boolean isTrustedRealmAuthEnabled() {
        return trustedRealmAuthEnabled;
    }

    /**
     * Set the <CODE>trustedRealmAuthEnabled</CODE>
     * 
     * @param trustedRealmAuthEnabled
     *            The trustedRealmAuthEnabled to set.
     */
    public void setTrustedRealmAuthEnabled(boolean trustedRealmAuthEnabled) {
        this.trustedRealmAuthEnabled = trustedRealmAuthEnabled;
    }
    

    /**
     * @return <CODE>trustedUserAuth</CODE>
     * 
     */
    public TrustedUserAuthentication getTrustedUserAuth() {
        return trustedUserAuth;
    }

    /**
     * Set the <CODE>trustedUserAuth</CODE>
     * 
     * @param trustedUserAuth
     *            The trustedUserAuth to set.
     */
    public void setTrustedUserAuth(TrustedUserAuthentication trustedUserAuth) {
        this.trustedUserAuth = trustedUserAuth;
    }
    
    /**
     * @return <CODE>acceptedCredentialTypes</CODE>
     * 
     */
    public CredentialType[] getAcceptedCredentialTypes() {
        return acceptedCredentialTypes;
    }

    /**
     * Set the <CODE>acceptedCredentialTypes</CODE>
     * 
     * @param acceptedCredentialTypes
     *            The acceptedCredentialTypes to set.
     */
    public void setAcceptedCredentialTypes(CredentialType[] acceptedCredentialTypes) {
        this.acceptedCredentialTypes = acceptedCredentialTypes;
    }
}
