package com.rsa.authmgr.internal.admin.agentmgt.dal;

import com.rsa.authmgr.admin.agentmgt.data.CredentialType;
import com.rsa.authmgr.admin.agentmgt.data.RBAPrimaryAuthnMethod;
import com.rsa.authmgr.admin.agentmgt.data.TrustedUserAuthentication;
import com.rsa.authmgr.internal.admin.common.annotation.DbReader;
import com.rsa.authmgr.internal.admin.common.dal.Auditable;
import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.admin.common.dal.SecurityDomainOwned;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusProfilesHBM;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;
import org.hibernate.annotations.Type;
import org.hibernate.classic.Validatable;
import org.hibernate.classic.ValidationFailure;

/**
 * @invisible
 */
@Entity
@Table(name = "AM_AGENT")
@NamedQuery(name = "search.by.hostIds", query = "from Agent as agent where agent.securityDomainId = :securityDomainId and  agent.host is not null")
public class Agent extends DataObjectWithGeneratedGuid implements Versioned,
        Validatable, Auditable, DataObject, SecurityDomainOwned {
    
    public static final String PRIMARY_IP_ADDR = "host.primaryIpAddress";
    public static final String RESTRICTED = "restricted";
    public static final String NAME = "host.name";
    public static final String AGENT_TYPE = "clientType";
    public static final String ENABLED = "enabled";

    public static final String FILTER_ATTR_PROFILE_ID = "profile.id";
    public static final String LAST_UPDATED_ON = "lastUpdatedOn";
    public static final String LAST_UPDATED_BY = "lastUpdatedBy";

    private AgentProtocolServerList agentProtocolServerList;

    /**
     * @suppress
     * 
     * <p>This public method returns AgentObject that cannot be changed.</p>
     * 
     * @param agent is the reference to {@link Agent} which is accessed.
     * 
     * @return Returns the reference to {@link Agent}, which cannot be modified.
     */
    public static Agent unmodifiableView(Agent agent) {
        return new ImmutableAgent(agent);
    }

    /**
     * @suppress
     * 
     * <p>This public method copies the {@link Agent} object that is passed into it and returns
     * a shallow copy of it. Only the security block is copied into a new instance.</p>
     * 
     * @param agent Is the reference of {@link Agent} that needs to be copied
     * 
     * @return Returns the shallow copy reference of the {@link Agent} object that is passed into this method.
     */
    public static Agent shallowCopy(Agent agent) {
        Agent agentCopy = new Agent();
        agentCopy
                .setAgentProtocolServerList(agent.getAgentProtocolServerList());
        agentCopy.setAlternateIpAddresses(agent.getAlternateIpAddresses());
        agentCopy.setClientType(agent.getClientType());
        agentCopy.setEnabled(agent.isEnabled());
        agentCopy.setHost(Host.shallowCopy(agent.getHost()));
        agentCopy.setId(agent.getId());
        agentCopy.setLastServerListDownloadTimeStamp(agent
                .getLastServerListDownloadTimeStamp());
        agentCopy.setLastUpdatedBy(agent.getLastUpdatedBy());
        agentCopy.setLastUpdatedOn(agent.getLastUpdatedOn());
        agentCopy.setManualApsListAssociation(agent
                .isManualApsListAssociation());
        agentCopy.setNotes(agent.getNotes());
        agentCopy.setOfflineAuthDataRefreshRequired(agent
                .isOfflineAuthDataRefreshRequired());
        agentCopy.setPepper(agent.getPepper());
        agentCopy.setRestricted(agent.isRestricted());
        agentCopy.setRowVersion(agent.getRowVersion());
        agentCopy.setSecurityDomainId(agent.getSecurityDomainId());
        agentCopy.setSentNodeSecret(agent.isSentNodeSecret());
        agentCopy.setIpProtected(agent.isIpProtected());
        agentCopy.setLastUpdatedAutoReg(agent.getLastUpdatedAutoReg());
        agentCopy.setProfile(agent.getProfile());
        agentCopy.setRadiusClientGuid(agent.getRadiusClientGuid());
        agentCopy.setTrustedRealmAuthEnabled(agent.isTrustedRealmAuthEnabled());
        agentCopy.setTrustedUserAuth(agent.getTrustedUserAuth());
        agentCopy.setAcceptedCredentialTypes(agent.getAcceptedCredentialTypes());
        agentCopy.setRequiredRbaPrimaryAuthnMethod(agent.getRequiredRbaPrimaryAuthnMethod());
        
        agentCopy.setSecurityBlock(new AgentSecurityBlock(agent.getSecurityBlock()));
        if (controlFlag == 0) {
            return agentCopy;
        }
        Token.controlToggle = !Token.controlToggle;
        return agentCopy;
    }

    private AgentCore core = new AgentCore();

    /**
     * @suppress
     * 
     * @return Returns the reference to {@link AgentCore}
     */
    @Transient
    AgentCore getCore() {
        return core;
    }

    /**
     * @suppress
     * 
     * <p>This method sets the agentCore reference as the value passed in it.</p>
     * 
     * @param core Is the reference to {@link AgentCore} 
     */
    void setCore(AgentCore core) {
        this.core = core;
    }

    /**
     * @suppress
     * 
     * <p>Validates the core object and, for a manual APS list association,
     * requires a server list to be set.</p>
     * 
     * @throws ValidationFailure When the validation fails.
     */
    @Override
    public void validate() throws ValidationFailure {
        getCore().validate();

        if (controlFlag != 0 || getCore().isManualApsListAssociation()) {
            if (agentProtocolServerList == null) {
                throw new ValidationFailure(strings[1],
                        new InvalidArgumentException(strings[2], strings[0]));
            }
        }
    }

    /**
     * @suppress
     * 
     * @return Returns the data object type.
     */
    @Override
    @Transient
    public String getDataObjectType() {
        return core.getDataObjectType();
    }

    /**
     * @suppress
     * 
     * @return Returns the GUID object.
     */
    @Override
    @Transient
    public GUID getId() {
        return core.getId();
    }

    /**
     * @suppress
     * 
     * <p>Sets the id with the value passed in it.</p>
     * 
     * @param id Is the reference to GUID object
     */
    @Override
    public void setId(GUID id) {
        core.setId(id);
    }

    /**
     * @suppress
     * 
     * @return Returns a date object.
     */
    @Override
    @Transient
    public Date getLastUpdatedOn() {
        return core.getLastUpdatedOn();
    }

    /**
     * @suppress
     * 
     * <p>Sets the last upated on values as the value passed to it.</p>
     * 
     * @param date Is the reference to {@link Date} object.
     */
    @Override
    public void setLastUpdatedOn(Date date) {
        core.setLastUpdatedOn(date);
    }

    /**
     * @suppress
     * 
     * @return Returns the last updated by value as a String object.
     */
    @Override
    @Transient
    public String getLastUpdatedBy() {
        return core.getLastUpdatedBy();
    }

    /**
     * @suppress
     * 
     * <p>Sets the Updated By value as the String object passed to it.</p>
     * 
     * @param user Is the reference to {@link String} object.
     */
    @Override
    public void setLastUpdatedBy(String user) {
        core.setLastUpdatedBy(user);
    }

    /**
     * @suppress
     * 
     * @return Returns the value of Notes as a String object.
     */
    @Override
    @Transient
    public String getNotes() {
        return core.getNotes();
    }
    
    /**
     * @suppress
     * 
     * <p>Sets the value of notes property as the value of the String object that is passed to it.</p>
     * 
     * @param notes Is the reference to a String object.
     */
    @Override
    public void setNotes(String notes) {
        core.setNotes(notes);
    }

    /**
     * @suppress
     * 
     * @return Returns the reference to a GUID.
     */
    @Override
    @Transient
    public GUID getSecurityDomainId() {
        return core.getSecurityDomainId();
    }

    /**
     * @suppress
     * 
     * <p>Sets the security domain id values as the value passed in it.</p>
     * 
     * @param guid Is the reference to a {@link GUID} object.
     */
    @Override
    public void setSecurityDomainId(GUID guid) {
        core.setSecurityDomainId(guid);
    }

    /**
     * @suppress
     * 
     * <p>No additional value validation is done here.</p>
     * 
     * @throws InvalidArgumentException
     */
    @Override
    protected void validateValue() throws InvalidArgumentException {
    }

    /**
     * @suppress
     * 
     * <p>Sets the host reference as the value that is referred by the reference to Host object passed to it.</p>
     * 
     * @param host Is the reference to {@link Host} object.
     */
    public void setHost(Host host) {
        getCore().setHost(host);
    }

    /**
     * @suppress
     * 
     * @return Returns the {@link Host} reference.
     */
    @DbReader(isObjectRelation = true)
    @OneToOne
    @JoinColumn(name = "HOST_ID", unique = true, nullable = false)
    public Host getHost() {
        return getCore().getHost();
    }

    /**
     * @suppress
     * 
     * @return Returns the value of the enabled which is returned using the method of core object.
     */
    @DbReader
    @Basic
    @Column(name = "IS_ENABLED")
    public boolean isEnabled() {
        return getCore().isEnabled();
    }

    /**
     * @suppress
     * 
     * <p>Sets the enabled property as the value that is passed to it.</p>
     *  
     * @param enabled Is the boolean value to be set.
     */
    public void setEnabled(boolean enabled) {
        getCore().setEnabled(enabled);
    }

    /**
     * @suppress
     * 
     * @return Returns the client type as an int value.
     */
    @DbReader
    @Basic
    public int getClientType() {
        return getCore().getClientType();
    }

    /**
     * @suppress
     * 
     * <p>Sets the client type as an int.</p>
     * 
     * @param clientType Is the client type value
     */
    public void setClientType(int clientType) {
        getCore().setClientType(clientType);
    }

    /**
     * @suppress
     * 
     * @return Returns the value of the Restricted which is returned using the method of core object.
     */
    @DbReader
    @Basic
    @Column(name = "IS_RESTRICTED")
    public boolean isRestricted() {
        return getCore().isRestricted();
    }

    /**
     * @suppress
     * 
     * <p>Sets the restricted property as the value that is passed to it.</p>
     *  
     * @param restricted Is the boolean value to be set.
     */
    public void setRestricted(boolean restricted) {
        getCore().setRestricted(restricted);
    }

    /**
     * @suppress
     * 
     * <p>Retrieves the node secret corresponding to this {@link Agent}.</p> 
     * The Agent only stores it in the form of a security block and only
     * the security block is persisted.
     * @return Returns the byte array representing the Agent node secret.
     */
    @DbReader(isSecurityBlock = true)
    @Transient
    public byte[] getNodeSecret() {
        return getCore().getSecurityBlock().getNodeSecret();
    }

    /**
     * @suppress
     * 
     * <p>Sets the node secret for this Agent.</p> 
     * The Agent only stores it in the form of a security block and only
     * the security block is persisted.
     * @param encryptedNodeSecret Is the byte array representing the encrypted node secret.
     */
    public void setNodeSecret(byte[] encryptedNodeSecret) {
        getCore().getSecurityBlock().setNodeSecret(encryptedNodeSecret);
    }

    /**
     * @suppress
     * 
     * <p>Retrieves the domain secret associated with the Agent secret.</p> 
     * The Agent only stores it in the form of a security block and only
     * the security block is persisted.
     * 
     * @return Returns the byte array representing the Agent domain secret.
     */
    @DbReader(isSecurityBlock = true)
    @Transient
    public byte[] getDomainSecret() {
        return getCore().getSecurityBlock().getDomainSecret();
    }

    /**
     * @suppress
     * 
     * <p>Sets the Agent domain secret.</p> 
     * The Agent only stores it in the form of a security block and only
     * the security block is persisted.
     * 
     * @param encryptedDomainSecret Is the byte array representing the encrypted Agent domain secret.
     */
    public void setDomainSecret(byte[] encryptedDomainSecret) {
        getCore().getSecurityBlock().setDomainSecret(encryptedDomainSecret);
    }

    /**
     * @suppress
     * 
     * <p>This property fetches and returns the instance of internal class
     * {@link AgentSecurityBlock} which holds the node and domain secrets.</p>
     * 
     * @return Returns the reference to an instance of {@link AgentSecurityBlock}
     */
    @Basic
    @Column(length = 4000)
    @Type(type = "com.rsa.authmgr.internal.admin.agentmgt.dal.AgentSecurityBlockType")
    private AgentSecurityBlock getSecurityBlock() {
        return getCore().getSecurityBlock();
    }

    /**
     * @suppress
     * 
     * <p>This method sets the Security Block object passed into it, to the core object.</p>
     * 
     * @param securityBlock Is the reference to {@link AgentSecurityBlock}
     */
    private void setSecurityBlock(AgentSecurityBlock securityBlock) {
        getCore().setSecurityBlock(securityBlock);
    }

    /**
     * @suppress
     * 
     * @return Returns the boolean value of the sendNodeSecret method.
     */
    @DbReader
    @Basic
    @Column(name = "IS_SENT_NODE_SECRET")
    public boolean isSentNodeSecret() {
        return getCore().isSentNodeSecret();
    }

    /**
     * @suppress
     * 
     * <p>Sets the sentNodeSecret property as the value that is passed to it.</p>
     *  
     * @param sentNodeSecret Is the boolean value to be set.
     */
    public void setSentNodeSecret(boolean sentNodeSecret) {
        getCore().setSentNodeSecret(sentNodeSecret);
    }

    /**
     * @suppress
     * 
     * @return Returns the int value of the pepper.
     */
    @DbReader
    @Basic
    public int getPepper() {
        return getCore().getPepper();
    }

    /**
     * @suppress
     * 
     * <p>Sets the pepper.</p>
     * 
     * @param pepper Is the int value of the pepper
     */
    public void setPepper(int pepper) {
        getCore().setPepper(pepper);
    }

    /**
     * @suppress
     * 
     * @return Returns the Host name as string from the core value.
     */
    @Override
    @Transient
    public String getNaturalKey() {
        return getCore().host.getName();
    }
    
    /**
     * @suppress
     * 
     * @return Returns the row version as long value.
     */
    @Override
    @DbReader
    @Version
    @Column(length = 7)
    public long getRowVersion() {
        return getCore().getRowVersion();
    }
    
    /**
     * @suppress
     * 
     * <p>Sets the Row Version.</p>
     * 
     * @param rowVersion Is the long value of the Row Version
     */
    @Override
    public void setRowVersion(long rowVersion) {
        getCore().setRowVersion(rowVersion);
    }

    /**
     * @suppress
     * 
     * @return Returns the host name as the String.
     */
    @DbReader
    @Transient
    public String getName() {
        return getCore().host.getName();
    }

    
    /**
     * @suppress
     * 
     * @return Returns the boolean value of the ManualApsListAssociation value.
     */
    @Basic
    @Column(name = "IS_MANUAL_APSLIST_ASSOC")
    public boolean isManualApsListAssociation() {
        return getCore().isManualApsListAssociation();
    }

    /**
     * @suppress
     * 
     * <p>Sets the Manual APS List Association value.</p>
     *  
     * @param manualApsListAssociation Is the boolean value.
     */
    public void setManualApsListAssociation(boolean manualApsListAssociation) {
        getCore().setManualApsListAssociation(manualApsListAssociation);
    }

    /**
     * @suppress
     * 
     * @return Returns the reference to {@link AgentProtocolServerList}
     */
    @DbReader(isObjectRelation = true)
    @ManyToOne
    @JoinColumn(name = "APS_LIST_ID", nullable = true)
    public AgentProtocolServerList getAgentProtocolServerList() {
        return agentProtocolServerList;
    }

    /**
     * @suppress
     * 
     * <p>Sets the {@link AgentProtocolServerList}, we also sets the 
     * ServerListGuid in the Agent core object.</p>
     * 
     * @param agentProtocolServerList Is the reference to {@link AgentProtocolServerList}.
     */
    public void setAgentProtocolServerList(
            AgentProtocolServerList agentProtocolServerList) {
        this.agentProtocolServerList = agentProtocolServerList;
        GUID guid;
        if (controlFlag == 0 && agentProtocolServerList == null) {
            guid = null;
        } else {
            guid = agentProtocolServerList.getId();
        }
        core.setServerListGuid(guid);
    }

    /**
     * @suppress
     * 
     * @return Returns the LastServerListDownloadTimeStamp object.
     */
    @Basic
    @Column(name = "LAST_APSLIST_TIME_STAMP", length = 7)
    public Date getLastServerListDownloadTimeStamp() {
        return core.getLastServerListDownloadTimeStamp();
    }

    /**
     * @suppress
     * 
     * <p>Sets the LastServerListDownloadTimeStamp object.</p>
     * 
     * @param lastServerListDownloadTimeStamp Is the reference to {@link Date} object. 
     */
    public void setLastServerListDownloadTimeStamp(
            Date lastServerListDownloadTimeStamp) {
        core.setLastServerListDownloadTimeStamp(lastServerListDownloadTimeStamp);
    }

    /**
     * @suppress
     * 
     * @return Returns the boolean value of OfflineAuthDataRefreshRequired.
     */
    @DbReader
    @Basic
    @Column(name = "IS_OFFLINE_AUTH_REFRESH_RQD")
    public boolean isOfflineAuthDataRefreshRequired() {
        return getCore().isOfflineAuthDataRefreshRequired();
    }

    /**
     * @suppress
     * 
     * <p>Sets the OfflineAuthDataRefreshRequired object.</p>
     * 
     * @param offlineAuthDataRefreshRequired Is the boolean value to be set 
     */
    public void setOfflineAuthDataRefreshRequired(
            boolean offlineAuthDataRefreshRequired) {
        getCore()
                .setOfflineAuthDataRefreshRequired(
                        offlineAuthDataRefreshRequired);
    }

    /**
     * @suppress
     * 
     * @return Returns the Alternate IP address that is obtained from the core object.
     */
    @CollectionOfElements
    @JoinTable(name = "AM_AGENT_ALTERNATE", joinColumns = @JoinColumn(name = "AGENT_ID"))
    @Column(name = "IP_ADDR", nullable = false, unique = true)
    @Cascade( { org.hibernate.annotations.CascadeType.ALL })
    @LazyCollection(value = LazyCollectionOption.FALSE)
    public Set<String> getAlternateIpAddresses() {
        return getCore().getAlternateIpAddresses();
    }

    /**
     * @suppress
     * 
     * <p>Sets the AlternateIpAddresses object.</p>
     * 
     * @param alternateIpAddresses Is the reference to {@link Set} of {@link String}
     */
    @DbReader
    public void setAlternateIpAddresses(Set<String> alternateIpAddresses) {
        getCore().setAlternateIpAddresses(alternateIpAddresses);
    }

    /**
     * @suppress
     * 
     * @return Returns the boolean value of IpProtected.
     */
    @DbReader
    @Basic
    @Column(name = "IS_PROTECTED_IP_IND")
    public boolean isIpProtected() {
        return getCore().isIpProtected();
    }

    /**
     * @suppress
     * 
     * <p>Sets the boolean value of IpProtected.</p>
     * 
     * @param ipProtected Is the boolean value of IpProtected.
     */
    public void setIpProtected(boolean ipProtected) {
        getCore().setIpProtected(ipProtected);
    }

    /**
     * @suppress
     * 
     * <p>Sets the LastUpdatedAutoReg object.</p>
     * 
     * @param lastUpdatedAutoReg Is the {@link Date} object.
     */
    public void setLastUpdatedAutoReg(Date lastUpdatedAutoReg) {
        core.setLastUpdatedAutoReg(lastUpdatedAutoReg);
    }

    /**
     * @suppress
     * 
     * @return Returns the reference to {@link Date} object of LastUpdatedAutoReg.
     */
    @DbReader
    @Basic
    @Column(length = 7)
    public Date getLastUpdatedAutoReg() {
        return core.getLastUpdatedAutoReg();
    }

    /**
     * @suppress
     * 
     * @return Returns the reference to {@link RadiusProfilesHBM} object of RadiusProfilesHBM.
     */
    @ManyToOne
    @JoinColumn(name = "RADIUS_PROFILE_ID", nullable = true)
    public RadiusProfilesHBM getProfile() {
        return getCore().getProfile();
    }

    /**
     * @suppress
     * 
     * <p>Sets associated Radius Profile Reference.</p>
     * @param profile Is the reference to {@link RadiusProfilesHBM} object
     */
    public void setProfile(RadiusProfilesHBM profile) {
        getCore().setProfile(profile);
    }

    /**
     * @suppress
     */
    @Override
    @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails() {
        return new SimpleDomainObjectDetails(AMDomainObjectType.AM_AGENT,
                getCore().getName(), getCore().getId(),getCore().getSecurityDomainId());
    }
    
    /**
     * @suppress
     * 
     * @return Returns the reference to {@link GUID} of Radius Client GUID. 
     */
    @Transient
    public GUID getRadiusClientGuid() {
        return getCore().getRadiusClientGuid();
    }

    /**
     * @suppress
     * 
     * <p>Sets the Radius Client GUID.</p>
     *  
     * @param radiusClientGuid Is the reference to GUID
     */
    public void setRadiusClientGuid(GUID radiusClientGuid) {
        getCore().setRadiusClientGuid(radiusClientGuid);
    }

    /**
     * @suppress
     * 
     * @return Returns whether trusted realm authentication is enabled.
     */
    @Basic
    @Column(name = "TRUSTED_REALM_AUTH_ENABLED_IND")
    public boolean isTrustedRealmAuthEnabled() {
        return getCore().isTrustedRealmAuthEnabled();
    }

    /**
     * @suppress
     * 
     * <p>Sets whether trusted realm authentication is enabled.</p>
     * 
     * @param trustedRealmAuthEnabled Is the boolean value to be set.
     */
    public void setTrustedRealmAuthEnabled(boolean trustedRealmAuthEnabled) {
        getCore().setTrustedRealmAuthEnabled(trustedRealmAuthEnabled);
    }

    /**
     * @suppress
     * 
     * @return Returns the trusted user authentication method.
     */
    @Basic
    @Column(name = "TRUSTED_USER_AUTH", nullable = false)
    @Enumerated(EnumType.ORDINAL)
    public TrustedUserAuthentication getTrustedUserAuth() {
        return getCore().getTrustedUserAuth();
    }

    /**
     * @suppress
     * 
     * <p>Sets the TrustedUserAuth value.</p>
     * 
     * @param trustedUserAuth Is the TrustedUserAuth value to be set.
     */
    public void setTrustedUserAuth(
            TrustedUserAuthentication trustedUserAuth) {
        getCore().setTrustedUserAuth(trustedUserAuth);
    }

    /**
     * @suppress
     * 
     * @return Returns the {@link Set} of accepted credential types.
     */
    @CollectionOfElements
    @JoinTable(name = "AM_AGENT_CREDENTIAL_TYPES", joinColumns = @JoinColumn(name = "AGENT_ID"))
    @Column(name = "CREDENTIAL_TYPE", nullable = false, unique = false)
    @Cascade( { org.hibernate.annotations.CascadeType.ALL })
    @LazyCollection(value = LazyCollectionOption.FALSE)
    @Enumerated(EnumType.ORDINAL)
    public Set<CredentialType> getAcceptedCredentialTypes() {
        return getCore().getAcceptedCredentialTypes();
    }

    /**
     * @suppress
     * 
     * <p>Sets the AcceptedCredentialTypes value.</p>
     * 
     * @param acceptedCredentialTypes Is the reference to {@link Set} of {@link CredentialType}
     */
    public void setAcceptedCredentialTypes(
            Set<CredentialType> acceptedCredentialTypes) {
        getCore().setAcceptedCredentialTypes(acceptedCredentialTypes);
    }

    /**
     * @suppress
     * 
     * @return Returns the required primary method used for RBA
     */
    @Basic
    @Column(name = "RBA_PRIMARY_AUTH_METHOD", nullable = true)
    @Enumerated(EnumType.ORDINAL)
    public RBAPrimaryAuthnMethod getRequiredRbaPrimaryAuthnMethod() {
        return getCore().getRequiredRbaPrimaryAuthnMethod();
    }

    /**
     * @suppress
     * 
     * <p>Sets the primary method used for RBA</p>
     * 
     * @param method The required primary method used for RBA
     */
    public void setRequiredRbaPrimaryAuthnMethod(RBAPrimaryAuthnMethod method) {
        getCore().setRequiredRbaPrimaryAuthnMethod(method);
    }

    /* Prepares an encoded string literal for decoding. */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    /* Decodes an encoded string literal with a five-part XOR key. */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // The actual core object
    /**
     * @suppress
     * 
     * <p>This class is the access for all the members in Agent.</p>
     */
    public static class AgentCore extends DataObjectWithGeneratedGuid {
        private boolean sentNodeSecret;
        private int clientType;
        private boolean restricted;
        private AgentSecurityBlock securityBlock;
        private boolean enabled;
        private boolean manualApsListAssociation;
        private long rowVersion = -1;
        private int pepper;
        private Host host;
        private GUID serverListGuid;
        private Date lastServerListDownloadTimeStamp;
        private Set<String> alternateIpAddresses;
        private boolean offlineAuthDataRefreshRequired;
        private boolean ipProtected;
        private Date lastUpdatedAutoReg;
        private RadiusProfilesHBM profile = null;
        private GUID radiusClientGuid = null;
        private boolean trustedRealmAuthEnabled;
        private TrustedUserAuthentication trustedUserAuth = TRUSTED_USER_AUTH_DEFAULT;
        private Set<CredentialType> acceptedCredentialTypes = new HashSet<>(
                ACCEPTED_CREDENTIAL_TYPES_DEFAULT);
        private RBAPrimaryAuthnMethod requiredRbaPrimaryAuthnMethod = null;
        public static boolean active;
        /**
         * @suppress
         * 
         * <p>The default TrustedUserAuth value when none is provided.</p>
         */
        public static final TrustedUserAuthentication TRUSTED_USER_AUTH_DEFAULT;
        static { 
            TRUSTED_USER_AUTH_DEFAULT = TrustedUserAuthentication
                .ALL_TRUSTED_USERS;
        }
        
        /**
         * @suppress
         * 
         * <p>The default AcceptedCredentialTypes value when none is provided.</p>
         */
        public static final Set<CredentialType> ACCEPTED_CREDENTIAL_TYPES_DEFAULT;
        static {
            ACCEPTED_CREDENTIAL_TYPES_DEFAULT = new HashSet<>(
                    Arrays.asList(CredentialType.NATIVE_SECURID));
        }

        private AgentCore() {
            securityBlock = new AgentSecurityBlock();
            host = new Host();
        }

        @Override
        protected void validateValue() throws InvalidArgumentException {
            super.validateValue();
        }

        private Host getHost() {
            return host;
        }

        private void setHost(Host host) {
            this.host = host;
        }

        private void setAlternateIpAddresses(Set<String> alternateIpAddresses) {
            this.alternateIpAddresses = alternateIpAddresses;
        }

        private Set<String> getAlternateIpAddresses() {
            return alternateIpAddresses;
        }

        private boolean isEnabled() {
            return enabled;
        }

        private void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        private int getClientType() {
            return clientType;
        }

        private void setClientType(int clientType) {
            this.clientType = clientType;
        }

        private boolean isRestricted() {
            return restricted;
        }

        private void setRestricted(boolean restricted) {
            this.restricted = restricted;
        }

        /**
         * Gets the node secret for this Agent. The agent only stores it in the
         * form of security block and only that is persisted.
         */
        private byte[] getNodeSecret() {
            return securityBlock.getNodeSecret();
        }

        /**
         * Sets the node secret for this Agent. The agent only stores it in the
         * form of security block and only that is persisted.
         */
        private void setNodeSecret(byte[] encryptedNodeSecret) {
            securityBlock.setNodeSecret(encryptedNodeSecret);
        }

        /**
         * Gets the domain secret associated with this agent. The agent only
         * stores it in the form of security block and only that is persisted.
         */
        private byte[] getDomainSecret() {
            return securityBlock.getDomainSecret();
        }

        /**
         * Sets the Agent domain secret. The agent only stores it in the form of
         * security block and only that is persisted.
         */
        private void setDomainSecret(byte[] encryptedDomainSecret) {
            securityBlock.setDomainSecret(encryptedDomainSecret);
        }

        private AgentSecurityBlock getSecurityBlock() {
            return securityBlock;
        }

        private void setSecurityBlock(AgentSecurityBlock securityBlock) {
            this.securityBlock = securityBlock;
        }

        private boolean isSentNodeSecret() {
            return sentNodeSecret;
        }

        private void setSentNodeSecret(boolean sentNodeSecret) {
            this.sentNodeSecret = sentNodeSecret;
        }

        private int getPepper() {
            return pepper;
        }

        private void setPepper(int pepper) {
            this.pepper = pepper;
        }

        @Override
        public String getNaturalKey() {
            return host.getName();
        }

        private long getRowVersion() {
            return rowVersion;
        }

        private void setRowVersion(long version) {
            rowVersion = version;
        }

        private String getName() {
            return host.getName();
        }

        private boolean isManualApsListAssociation() {
            return manualApsListAssociation;
        }

        private void setManualApsListAssociation(
                boolean manualApsListAssociation) {
            this.manualApsListAssociation = manualApsListAssociation;
        }

        private boolean isOfflineAuthDataRefreshRequired() {
            return offlineAuthDataRefreshRequired;
        }

        private void setOfflineAuthDataRefreshRequired(
                boolean offlineAuthDataRefreshRequired) {
            this.offlineAuthDataRefreshRequired = offlineAuthDataRefreshRequired;
        }

        private Date getLastServerListDownloadTimeStamp() {
            return lastServerListDownloadTimeStamp;
        }

        private void setLastServerListDownloadTimeStamp(
                Date lastServerListDownloadTimeStamp) {
            this.lastServerListDownloadTimeStamp = lastServerListDownloadTimeStamp;
        }

        public GUID getServerListGuid() {
            return serverListGuid;
        }

        private void setServerListGuid(GUID serverListGuid) {
            this.serverListGuid = serverListGuid;
        }

        private boolean isIpProtected() {
            return ipProtected;
        }

        private void setIpProtected(boolean ipProtected) {
            this.ipProtected = ipProtected;
        }

        private Date getLastUpdatedAutoReg() {
            return lastUpdatedAutoReg;
        }

        private void setLastUpdatedAutoReg(Date lastUpdatedAutoReg) {
            this.lastUpdatedAutoReg = lastUpdatedAutoReg;
        }

        private RadiusProfilesHBM getProfile() {
            return profile;
        }

        private void setProfile(RadiusProfilesHBM profile) {
            this.profile = profile;
        }

        private GUID getRadiusClientGuid() {
            return radiusClientGuid;
        }

        private void setRadiusClientGuid(GUID radiusClientGuid) {
            this.radiusClientGuid = radiusClientGuid;
        }

        private boolean isTrustedRealmAuthEnabled() {
            return trustedRealmAuthEnabled;
        }

        private void setTrustedRealmAuthEnabled(boolean trustedRealmAuthEnabled) {
            this.trustedRealmAuthEnabled = trustedRealmAuthEnabled;
        }

        private TrustedUserAuthentication getTrustedUserAuth() {
            return trustedUserAuth;
        }

        private void setTrustedUserAuth(
                TrustedUserAuthentication trustedUserAuth) {
            this.trustedUserAuth = filterTrustedUserAuth(trustedUserAuth);
        }

        private static TrustedUserAuthentication filterTrustedUserAuth(
                TrustedUserAuthentication trustedUserAuth) {
            if (controlFlag == 0 && trustedUserAuth == null) {
                trustedUserAuth = TRUSTED_USER_AUTH_DEFAULT;
            }
            return trustedUserAuth;
        }

        private Set<CredentialType> getAcceptedCredentialTypes() {
            return acceptedCredentialTypes;
        }

        private void setAcceptedCredentialTypes(
                Set<CredentialType> acceptedCredentialTypes) {
            this.acceptedCredentialTypes = filterCredentialTypes(acceptedCredentialTypes);
        }

        private RBAPrimaryAuthnMethod getRequiredRbaPrimaryAuthnMethod() {
            return requiredRbaPrimaryAuthnMethod;
        }

        private void setRequiredRbaPrimaryAuthnMethod(
                RBAPrimaryAuthnMethod requiredRbaPrimaryAuthnMethod) {
            this.requiredRbaPrimaryAuthnMethod = requiredRbaPrimaryAuthnMethod;
        }

        private static Set<CredentialType> filterCredentialTypes(
                Set<CredentialType> acceptedCredentialTypes) {
            if (controlFlag != 0) {
                return acceptedCredentialTypes;
            }

            if (acceptedCredentialTypes != null) {
                /* Since it's a Set of non-null elements, remove any null elements. */
                acceptedCredentialTypes.remove(null);
            }

            if (acceptedCredentialTypes == null
                    || acceptedCredentialTypes.size() == 0) {
                acceptedCredentialTypes = new HashSet<>(
                        ACCEPTED_CREDENTIAL_TYPES_DEFAULT);
            }

            return acceptedCredentialTypes;
        }

        private static final String dataObjectTypeName = decode(toChars(""));

        @Override
        public String getDataObjectType() {
            return dataObjectTypeName;
        }

        /* Prepares an encoded string literal for decoding. */
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0xe;
            }
            return chars;
        }

        /* Decodes an encoded string literal with a five-part XOR key. */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 61;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 29;
                        break;
                    case 3:
                        key = 46;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    // Switch that selects alternate branches in the copy, validation and filter methods
    public static int controlFlag;
    private static final String[] strings = { decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")) };
}
