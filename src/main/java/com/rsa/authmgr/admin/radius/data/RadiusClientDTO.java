package com.rsa.authmgr.admin.radius.data;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Represents the radius client model.
 */
public class RadiusClientDTO implements Serializable, Cloneable {
    
    // Member Data
    
    /** Identifier for serialized objects. */
    private static final long serialVersionUID = 20091214L;

    /** RadiusClient Default Model */
    public static final String DEFAULT_RADIUS_CLIENT_MODEL = "- Standard Radius -";
    
    /** RadiusClient IP Address Types */
    public static final String CLIENT_IP_ADDRESS_TYPE_IPV4 = "0";
    public static final String CLIENT_IP_ADDRESS_TYPE_IPV6 = "1";
    public static final String CLIENT_IP_ADDRESS_TYPE_DUAL_STACK = "2";
    
    /** Radius Client IP Address Default Type */
    public static final String DEFAULT_RADIUS_CLIENT_IP_ADDRESS_TYPE = CLIENT_IP_ADDRESS_TYPE_IPV4;

    /** Placeholder when any client is applicable for this access policy */
    public static final String ANY_RADIUS_CLIENT = "<ANY>";
    
    /** Empty IP Address */
    public static final String EMPTY_IP_ADDRESS = null;
    
    /** Placeholder when any IP Address is applicable for this Radius Client */
    public static final String ANY_CLIENT_IP_ADDRESS = "ANY_IP";
    
    /** value to refer to reset numerics like Keep-Alive  */
    public static final int DEFAULT_INT_VALUE = -1;

    /** RadiusClient name  */
    public static final String FILTER_NAME = "name";
    
    /** IP Address */
    public static final String FILTER_IP_ADDRESS = "ipAddress";
    
    /** Make and Model of the Client  */
    public static final String FILTER_MAKE_AND_MODEL = "makeAndModel";
    
    /** Radius Client description  */
    public static final String FILTER_DESCRIPTION = "description";

    /** User who last updated  */        
    public static final String FILTER_LAST_UPDATED_BY= "lastUpdatedBy";

    /** Date and time when the object was last updated  */
    public static final String FILTER_LAST_UPDATED_ON= "lastUpdatedOn";
    
    /** Name */
    private String name;

    /** Description */
    private String description;

    /** IP address type */
    private String ipaddressType;

    /** IP address  */
    private String ipaddress;

    /** V6 IP address */
    private String ipV6address;

    /** Shared Secret */
    private String sharedSecret = "";
    
    /** Encrypted Shared Secret cipher text */
    private String encryptSharedSecret;
    
    /** Explicitly set Shared Secret */
    private boolean isSharedSecretSet;

    /** Radius Client model */
    private String model = DEFAULT_RADIUS_CLIENT_MODEL;

    /** Accounting Shared Secret */
    private String acctSharedSecret = "";
    
    /** Encrypted Accounting Shared Secret cipher text */
    private String encryptAcctSharedSecret;
    
    /** Explicitly set Accounting Shared Secret */
    private boolean isAcctSecretSet;

    /** Radius Client Keep alive time */
    private int keepAlive;
    
    /** Security Domain */
    private String securityDomain;
    
    /** Radius Client ID */
    private String id;

    /** Row version */
    private long rowVer = DEFAULT_INT_VALUE;
    
    /** Whether the accounting secret is to be cleared */
    private boolean clearAcctSecret;
    
    /** GUID of the agent this radius client model might be associated with */
    private String agentGuid;
    
    // ========== READ-ONLY members ==========
    
    /** Whether this radius client is dangling and not associated with any valid agent. */
    private boolean dangling;

    /** Date and time when the object was last updated */
    private Date lastUpdatedOn;
    
    /** User id who last updated */
    private String lastUpdatedBy;
    
    
    // Constructors
    
    /**
     * default Constructor
     */
    public RadiusClientDTO() {
    }

    /**
     * Constructor
     * 
     * @param p_name the hostname of this radius client
     * @param p_description the description of this radius client
     * @param p_ipaddressType the IP address type of this radius client
     * @param p_ipaddress the IPV4 address of this radius client
     * @param p_ipV6address the IPv6 address of this radius client
     * @param p_sharedSecret the shared secret of this radius client
     * @param p_model the make and model of this radius client
     */
    public RadiusClientDTO(String p_name, String p_description,
            String p_ipaddressType, String p_ipaddress, String p_ipV6address,
            String p_sharedSecret, String p_model) {

        // The name is always stored upper-cased, so equals and hashCode compare names
        // case-insensitively in effect; a null name throws NullPointerException here.
        this.name = p_name.toUpperCase();
        this.description = p_description;
        this.ipaddressType = p_ipaddressType;
        this.ipaddress = p_ipaddress;
        this.ipV6address = p_ipV6address;
        // Assigning the field directly leaves isSharedSecretSet false, unlike setSharedSecret, so
        // a constructed client reports its secret as never explicitly set.
        this.sharedSecret = p_sharedSecret;
        this.model = p_model;
    }
    
    /**
     * Constructor that supports only an IPv4 address for the client.
     * 
     * <br>Note: this will automatically set the IP address type to "IPv4".  IPv6
     * addresses cannot be supplied when using this constructor
     * 
     * @param p_name the hostname of this radius client
     * @param p_description the description of this radius client
     * @param p_ipaddress the IPV4 address of this radius client
     * @param p_sharedSecret the shared secret of this radius client
     * @param p_model the make and model of this radius client
     */
    public RadiusClientDTO(String p_name, String p_description,
            String p_ipaddress,
            String p_sharedSecret, String p_model) {

        // As in the full constructor, a null name throws NullPointerException.
        this.name = p_name.toUpperCase();
        this.description = p_description;
        // This constructor fixes the type to IPv4 and leaves ipV6address null.
        this.ipaddressType = CLIENT_IP_ADDRESS_TYPE_IPV4;
        this.ipaddress = p_ipaddress;
        this.sharedSecret = p_sharedSecret;
        this.model = p_model;
    }
    
    /**
     * Accessor for the Radius Client accounting shared secret
     * @return acctSharedSecret accounting shared secret
     */
    public String getAcctSharedSecret() {
        return acctSharedSecret;
    }

     /**
     * Mutator for the Radius Client accounting shared secret
     * @param acctSharedSecret accounting shared secret
     */
    public void setAcctSharedSecret(String acctSharedSecret) {
        // The flag is raised even for a null or empty value, so callers can tell an explicit empty
        // secret from one never supplied.
        this.isAcctSecretSet = true; // set flag to indicate secret was set
        this.acctSharedSecret = acctSharedSecret;
    }

    /**
     * Accessor for the description
     * @return description Radius Client Description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Mutator for the Radius description
     * @param description clients description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Accessor for the ipaddress type
     * @return ipaddressType Radius Client IP Address Type
     */
    public String getIpaddressType() {
        return ipaddressType;
    }

    /**
     * Mutator for the Radius Client IP Address Type
     * @param ipaddressType clients Radius Client IP Address Type
     */
    public void setIpaddressType(String ipaddressType) {
        this.ipaddressType = ipaddressType;
    }
    
    /**
     * Accessor for the Radius Client IPaddress
     * @return ipaddress Radius Client IP Address
     */
    public String getIpaddress() {
        return ipaddress;
    }

    /**
     * Mutator for the Radius Client IP Address
     * @param ipaddress clients IP Address
     */
    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }
    
    /**
     * Accessor for the IPV6 address
     * @return ipV6address Radius Client IPV6 Address
     */
    public String getIpV6address() {
        return ipV6address;
    }
    
    /**
     * Mutator for the Radius Client IPV6 Address
     * @param ipV6address clients IPV6 Address
     */
    public void setIpV6address(String ipV6address) {
        this.ipV6address = ipV6address;
    }

    /**
     * Accessor for the Keep alive timeout
     * @return keepAlive Radius Client KeepAlive timeout
     */
    public int getKeepAlive() {
        return keepAlive;
    }
    
    /**
     * Mutator for the Radius Client keepAlive timeout
     * @param keepAlive clients keepAlive timeout
     */
    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * Accessor for the Radius Client Make and Model
     * @return model Radius Client Make and Model
     */
    public String getModel() {
        return model;
    }

    /**
     * Mutator for the Radius Client Make and Model
     * @param model clients make and model
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Accessor for the RadiusClient name
     * @return name RadiusClient name
     */
    public String getName() {
        return name;
    }

    /**
     * Mutator for the RadiusClient name
     * @param name clients name
     */
    public void setName(String name) {
        // Upper-casing keeps names consistent with the constructors; a null argument throws
        // NullPointerException.
        this.name = name.toUpperCase();
    }

    /**
     * Accessor for the RadiusClient SharedSecret
     * @return sharedSecret sharedSecret
     */
    public String getSharedSecret() {
        return sharedSecret;
    }

    /**
     * Mutator for the RadiusClient sharedSecret
     * @param sharedSecret clients sharedSecret
     */
    public void setSharedSecret(String sharedSecret) {
        // The flag marks an explicit set, including to an empty string, which is how
        // isSharedSecretSet separates "cleared" from "untouched".
        this.isSharedSecretSet = true; // set flag to indicate secret was set
        this.sharedSecret = sharedSecret;
    }
    
    /**
     * @return the lastUpdatedOn
     */
    public Date getLastUpdatedOn() {
        return this.lastUpdatedOn;
    }

    /**
     * Set last updated on.
     * @param lastUpdatedOn last updated time
     */
    public void setLastUpdatedOn(Date lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    /**
     * @return the lastUpdatedBy
     */
    public String getLastUpdatedBy() {
        return this.lastUpdatedBy;
    }

    /**
     * Set last updated by.
     * @param lastUpdatedBy last updated by
     */
    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }


    /**
     * Only name, description and address fields are printed, so shared secrets and their encrypted
     * forms never reach log output through this method.
     */
    @Override
    public String toString() {
        final ToStringBuilder builder = new ToStringBuilder(this);   
        builder.append("name", this.getName()); 
        builder.append("description", this.getDescription()); 
        builder.append("ipaddressType", this.getIpaddressType()); 
        builder.append("ipaddress", this.getIpaddress()); 
        builder.append("ipV6address", this.getIpV6address());
        
        return builder.toString();
    }


    // ===================================================
    
    /** 
     * Override Object's clone() method.
     * 
     * @return clone of this object
     */
    @Override
    public RadiusClientDTO clone() {
        
        // Only selected fields are copied; the plain and encrypted shared secrets, agent GUID,
        // dangling flag, clearAcctSecret and audit fields keep their defaults in the copy.
        RadiusClientDTO dto = new RadiusClientDTO();
        dto.setDescription(this.description);
        dto.setId(this.id);
        // Copying through the setter marks isAcctSecretSet true on the clone even when the source
        // never set an accounting secret.
        dto.setAcctSharedSecret(this.acctSharedSecret);
        dto.setIpaddressType(this.ipaddressType);
        dto.setIpaddress(this.ipaddress);
        dto.setIpV6address(this.ipV6address);
        dto.setKeepAlive(this.keepAlive);
        dto.setModel(this.model);
        dto.setSecurityDomain(this.securityDomain);
        // The name passes through setName again, so a null name in the source makes clone throw
        // NullPointerException.
        dto.setName(this.name);
        dto.setRowVer(this.rowVer);
        
        return dto;
    }


    // -------------------------------------------------------------------------
    // GETTERS / SETTERS / TRANSIENT
    // -------------------------------------------------------------------------

    /**
     * @return the rowVer
     */
    public long getRowVer() {
        return rowVer;
    }

    /**
     * @param rowVer the rowVer to set
     */
    public void setRowVer(long rowVer) {
        this.rowVer = rowVer;
    }

    /**
     * @return if a shared secret value was explicitly set with a (possibly
     * empty) value. Returns <code>false</code> if no value was ever set.
     */
    public boolean isSharedSecretSet() {
        return isSharedSecretSet;
    }

    /** 
     * @return if an accounting secret value was explicitly set with a (possibly
     * empty) value. Returns <code>false</code> if no value was ever set. */
    public boolean isAcctSecretSet() {
        return isAcctSecretSet;
    }

    /**
     * @param isAcctSecretSet if the accounting secret is set explicitly
     */
    public void setAcctSecretSet(boolean isAcctSecretSet) {
        this.isAcctSecretSet = isAcctSecretSet;
    }
    
    /**
     * @param isSharedSecretSet if the secret is set explicitly
     */
    public void setSharedSecretSet(boolean isSharedSecretSet) {
        this.isSharedSecretSet = isSharedSecretSet;
    }

    /**
     * @return the encryptSharedSecret encrypted Shared Secret
     */
    public String getEncryptSharedSecret() {
        return encryptSharedSecret;
    }

    /**
     * @param encryptSharedSecret the encryptSharedSecret to set
     */
    public void setEncryptSharedSecret(String encryptSharedSecret) {
        this.encryptSharedSecret = encryptSharedSecret;
    }

    /**
     * @return the encryptAcctSharedSecret encrypted Accounting Shared Secret
     */
    public String getEncryptAcctSharedSecret() {
        return encryptAcctSharedSecret;
    }

    /**
     * @param encryptAcctSharedSecret the encryptAcctSharedSecret to set
     */
    public void setEncryptAcctSharedSecret(String encryptAcctSharedSecret) {
        this.encryptAcctSharedSecret = encryptAcctSharedSecret;
    }

    /**
     * @return the clearAcctSecret
     */
    public boolean isClearAcctSecret() {
        return clearAcctSecret;
    }

    /**
     * @param clearAcctSecret the clearAcctSecret to set
     */
    public void setClearAcctSecret(boolean clearAcctSecret) {
        // Requesting a clear drops any earlier explicit accounting secret, so the two instructions
        // cannot both be in force; calling setAcctSharedSecret afterwards raises the flag again.
        this.clearAcctSecret = clearAcctSecret;
        
        // reset the accounting secret set flag
        this.isAcctSecretSet = false;
    }

    /**
     * @return the GUID of the agent this radius client model might be associated with.
     */
    public String getAgentGuid() {
        return agentGuid;
    }

    /**
     * @param guid of the agent.
     */
    public void setAgentGuid(String guid) {
        this.agentGuid = guid;
    }
    
    
    // ---------------------------------------------------------------------------------------
    // Standard Object Method OverRides
    // ---------------------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        
        if (!(object instanceof RadiusClientDTO)) {
            return false;
        }
        
        RadiusClientDTO copy = (RadiusClientDTO) object;

        // Identity is name, IPv4 address, IPv6 address and security domain; id, row version,
        // secrets and model are ignored, so two records differing only in those are equal.
        return new EqualsBuilder().append(this.name, copy.name)
                .append(this.ipaddress, copy.ipaddress)
                .append(this.ipV6address, copy.ipV6address)
                .append(this.securityDomain, copy.securityDomain)
                .isEquals();
    }

    /** {@inheritDoc} */
    public int hashCode() {
        // Must use the same four fields as equals so equal objects hash alike; the two odd seeds
        // are HashCodeBuilder's required odd initial and multiplier values.
        return new HashCodeBuilder(401485279, 1692517685).append(this.name)
                .append(this.ipaddress).append(this.ipV6address)
                .append(this.securityDomain)
                .toHashCode();
    }

    /**
     * @return true if this radius client is dangling and not associated with any valid agent
     */
    public boolean isDangling() {
        return dangling;
    }

    /**
     * Sets whether this radius client is dangling
     * @param dangling is dangling
     */
    public void setDangling(boolean dangling) {
        this.dangling = dangling;
    }
    
    /**
     * @return Security Domain of this radius Client
     */
    public String getSecurityDomain() {
        return securityDomain;
    }

    /**
     * Mutator for the security domain of this radius client
     */
    public void setSecurityDomain(String securityDomain) {
        this.securityDomain = securityDomain;
    }

    /**
     * @return Radius Client ID
     */
    public String getId() {
        return id;
    }

    /**
     * @param id to set
     */
    public void setId(String id) {
        this.id = id;
    }
}
