package com.rsa.authmgr.admin.radius.data;

import com.rsa.authmgr.admin.hostmgt.data.HostDTO;

import java.text.DateFormat;
import java.util.Date;

/**
 * Full RADIUS server record. It adds admin credentials, the shared secret and replication state to
 * the list view. The *Set flags are kept apart from the values and are not derived from them.
 */
public class RadiusServerDTO extends RadiusServerListDTO {
	private static final long serialVersionUID = -3002786253111929967L;
	/**
	 * This shadows the rowVersion in RadiusServerListDTO with its own field, whose default is -1.
	 * The two values are independent.
	 */
	private long rowVersion = -1;
	private Date lastModifiedOn;
	private String lastModifiedBy;
	/**
	 * Default admin port. The constructor that takes a host overrides it.
	 */
	private int adminPort = 1813;
	private String adminUsername;
	private boolean adminUsernameSet;
	/**
	 * buildDescriptor leaves out this field and radiusSecret, so toString does not print them.
	 * Keep it that way when adding fields.
	 */
	private String adminPassword;
	private boolean adminPasswordSet;
	private String radiusSecret;
	private boolean radiusSecretSet = false;
	private boolean replicationEnabled = false;
	private String lastReplication;
	private String replicaPath;
	private String currentReplication;
	private String agentID;
	private String[] alternateIpAddress;
	private int opsConsolePort = 7082;

	public RadiusServerDTO() 
	{
		super();
	}

	/**
	 * replicaType must be exactly PRIMARY, REPLICA or STANDALONE. Any other value throws
	 * IllegalArgumentException from valueOf.
	 */
	public RadiusServerDTO(HostDTO host, String replicaType, int adminPort) {
		super(host, replicaType);
		this.adminPort = adminPort;
	}

	
	
	
	// convert seconds to date string
	private  String convertSecondsStringToDateString (String in)
	{
	
		/* The input is an offset from the start of the epoch in seconds,
		 * sent as a string. It is formatted as a date/time string in the
		 * default locale; input that cannot be parsed is returned unchanged.
		 */
		
		if (in != null && in.length() > 0 )
		{
			try {
				// The input is in seconds and Date expects milliseconds, hence the multiplication
				// by 1000. For example, "86400" gives one day after the epoch, formatted for the
				// local time zone.
				long n = Long.parseLong(in);
				Date d = new Date(n * 1000);
			
				String out = DateFormat.getDateTimeInstance().format(d);				
				return new String(out);
			}
			catch (Exception e) {
				return in;
			}
		}
		// Null and empty input come back unchanged.
		return in;
	}


	public String getAgentID() 
	{
		return agentID;
	}

	public void setAgentID(String agentID) 
	{
		this.agentID = agentID;
	}

	public long getRowVersion() {
		return rowVersion;
	}

	public void setRowVersion(long rowVersion) {
		this.rowVersion = rowVersion;
	}

	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public Date getLastModifiedOn() {
		return lastModifiedOn;
	}

	public void setLastModifiedOn(Date lastModifiedOn) {
		this.lastModifiedOn = lastModifiedOn;
	}

	public int getAdminPort() {
		return adminPort;
	}

	public void setAdminPort(int adminPort) {
		this.adminPort = adminPort;
	}


	/**
	 * @return the radiusSecret
	 */
	public String getRadiusSecret() {
		return radiusSecret;
	}


	/**
	 * @param radiusSecret the radiusSecret to set
	 */
	public void setRadiusSecret(String radiusSecret) {
		this.radiusSecret = radiusSecret;
	}
	
	/**
     * @return the radiusSecretSet
     */
    public boolean isRadiusSecretSet() {
        return radiusSecretSet;
    }

    /**
     * @param radiusSecretSet the radiusSecretSet to set
     */
    public void setRadiusSecretSet(boolean radiusSecretSet) {
        this.radiusSecretSet = radiusSecretSet;
    }


	/**
	 * @return the adminPassword
	 */
	public String getAdminPassword() {
		return adminPassword;
	}


	/**
	 * @param adminPassword the adminPassword to set
	 */
	public void setAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}


	/**
	 * @return the adminPasswordSet
	 */
	public boolean isAdminPasswordSet() {
		return adminPasswordSet;
	}


	/**
	 * @param adminPasswordSet the adminPasswordSet to set
	 */
	public void setAdminPasswordSet(boolean adminPasswordSet) {
		this.adminPasswordSet = adminPasswordSet;
	}


	/**
	 * @return the adminUsername
	 */
	public String getAdminUsername() {
		return adminUsername;
	}


	/**
	 * @param adminUsername the adminUsername to set
	 */
	public void setAdminUsername(String adminUsername) {
		this.adminUsername = adminUsername;
	}



	/**
	 * @return the replicaPath
	 */
	public String getReplicaPath() {
		return replicaPath;
	}


	/**
	 * @param replicaPath the replicaPath to set
	 */
	public void setReplicaPath(String replicaPath) {
		this.replicaPath = replicaPath;
	}


	@Override
	protected String getDTOType() 
	{
		return "RadiusServerDTO";
	}




	@Override
	protected String buildDescriptor() 
	{
		// Extends the parent descriptor. Secrets and passwords are reported only through their Set
		// flags, never as values.
		return new StringBuilder(super.buildDescriptor())
		.append( " agentID=")
		.append(agentID)
		.append(" Port=")
		.append(adminPort)
		.append( " AdminUsername=")
		.append(adminUsername)
		.append( " ReplicationEnabled=")
		.append(replicationEnabled)
		.append( " ReplicaPath=")
		.append( replicaPath)
		.append( " ReplicaStatus=")
		.append( getReplicaStatus())
		.append(" currentReplication=")
		.append(currentReplication)
		.append(" lastReplication=")
		.append(lastReplication)
		.append(" RadiusSecretSet=")
		.append(radiusSecretSet)
		.toString();

	}


	/**
	 * @return the adminUsernameSet
	 */
	public boolean isAdminUsernameSet() {
		return adminUsernameSet;
	}


	/**
	 * @param adminUsernameSet the adminUsernameSet to set
	 */
	public void setAdminUsernameSet(boolean adminUsernameSet) {
		this.adminUsernameSet = adminUsernameSet;
	}


	public int getOpsConsolePort() 
	{
		return opsConsolePort;
	}


	public void setOpsConsolePort(int opsConsolePort) 
	{
		this.opsConsolePort = opsConsolePort;
	}	



/*	 Replication support START */
 // replication state
	/**
	 * @return the replicationEnabled
	 */
	public boolean isReplicationEnabled() {
		return replicationEnabled;
	}


	/**
	 * @param replicationEnabled the replicationEnabled to set
	 */
	public void setReplicationEnabled(boolean replicationEnabled) {
		this.replicationEnabled = replicationEnabled;
	}


	/**
	 * @return the currentReplication
	 */
	public String getCurrentReplication() {
		return currentReplication;
	}


	/**
	 * @param currentReplication the currentReplication to set
	 */
	public void setCurrentReplication(String currentReplication) {
		this.currentReplication= currentReplication;
	}


	/**
	 * @return lastReplication as a formatted date string
	 */
	public String getLastReplication() {
		return lastReplication;
	}


	/**
	 * @param lastReplication the lastReplication to set, in seconds since the epoch
	 */
	public void setLastReplication(String lastReplication) {
		// The stored value is converted when it is set. getLastReplication returns the formatted
		// string, not the seconds that were passed in.
		this.lastReplication= convertSecondsStringToDateString( lastReplication);
	}


	/**
	 * @return the alternateIpAddress
	 */
	public String[] getAlternateIpAddress() {
		return alternateIpAddress;
	}


	/**
	 * @param alternateIpAddress the alternateIpAddress to set
	 */
	public void setAlternateIpAddress(String[] alternateIpAddress) {
		this.alternateIpAddress = alternateIpAddress;
	}
	

	

/*	Replication support END */
	
}
