/*
 * Presents an Agent as read-only: it extends Agent, forwards every overridden getter plus validate
 * to a wrapped agent, and makes every overridden setter throw UnsupportedOperationException.
 * Because the wrapper is still an Agent, code that writes to it compiles and fails only at run
 * time. Reads are live rather than a snapshot, since each call goes to the wrapped object;
 * validateValue is overridden to do nothing.
 */
package com.rsa.authmgr.internal.admin.agentmgt.dal;

import com.rsa.authmgr.admin.agentmgt.data.CredentialType;
import com.rsa.authmgr.admin.agentmgt.data.RBAPrimaryAuthnMethod;
import com.rsa.authmgr.admin.agentmgt.data.TrustedUserAuthentication;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusProfilesHBM;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;

import java.util.Date;
import java.util.Set;

import org.hibernate.classic.ValidationFailure;

/**
 * Read-only wrapper around an {@link Agent}: getters delegate to the wrapped agent,
 * setters throw {@link UnsupportedOperationException}.
 */
class ImmutableAgent extends Agent {
    
    /**
     * Wrapped agent that answers every read; the overridden methods never consult the fields this
     * object inherits from Agent.
     */
    Agent delegate;
    
    /**
     * Keeps the reference rather than a copy, so changes made later through the original agent
     * appear in this wrapper's getters.
     */
    public ImmutableAgent(Agent delegate) {
        this.delegate = delegate;
    }
    
    @Override
    public AgentCore getCore() {
        // Returns the delegate's own core object, not a copy.
        return this.delegate.getCore();
    }

    @Override
    public void setCore(AgentCore core) {
         // Setters keep the Agent signatures, so misuse is caught only when the call runs, as an
         // unchecked UnsupportedOperationException.
         throw new UnsupportedOperationException();
    }

    @Override
    public void validate() throws ValidationFailure {
        // Runs the delegate's checks on the delegate's values; any ValidationFailure passes
        // through to the caller unchanged.
        delegate.validate();        
    }

    @Override
    public String getDataObjectType() {
        // Reports the wrapped agent's type, so the wrapper is typed the same as the agent it
        // wraps.
        return delegate.getDataObjectType();
    }

    @Override
    public GUID getId() {
        // The id, the natural key and the row version all come from the delegate, so the wrapper
        // reports the same identity as the wrapped agent.
        return this.delegate.getId();
    }

    @Override
    public void setId(GUID id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLastUpdatedOn(Date lastUpdatedOn) {
        // Code that stamps the update time or updater on this object through these setters gets
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public Date getLastUpdatedOn() {
        return this.delegate.getLastUpdatedOn();
    }

    @Override
    public void setLastUpdatedBy(String lastUpdatedBy) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getLastUpdatedBy() {
        return this.delegate.getLastUpdatedBy();
    }

    @Override
    public void setNotes(String notes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getNotes() {
        return this.delegate.getNotes();
    }

    @Override
    public GUID getSecurityDomainId() {
        // The security domain can be read but not moved through the wrapper.
        return this.delegate.getSecurityDomainId();
    }

    @Override
    public void setSecurityDomainId(GUID id) {
        throw new UnsupportedOperationException();
    }

    /**
     * Checks on this wrapper come from validate, which forwards to the delegate.
     */
    @Override
    protected void validateValue() throws InvalidArgumentException {
        // values cannot change, so there is nothing to validate
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#setHost(com.rsa.authmgr.internal.admin.hostmgt.dal.Host)
     */
    @Override
    public void setHost(Host host) {
        // Host, enabled flag, client type and restriction are all fixed from the wrapper's side;
        // each setter for them throws.
        throw new UnsupportedOperationException();

    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#getHost()
     */
    @Override
    public Host getHost() {
        // Returns the delegate's Host object as is; this method neither copies nor wraps it.
        return this.delegate.getHost();
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        return this.delegate.isEnabled();
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        throw new UnsupportedOperationException();

    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#getClientType()
     */
    @Override
    public int getClientType() {
        return this.delegate.getClientType();
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#setClientType(int)
     */
    @Override
    public void setClientType(int clientType) {
        throw new UnsupportedOperationException();

    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#isRestricted()
     */
    @Override
    public boolean isRestricted() {
        return this.delegate.isRestricted();
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#setRestricted(boolean)
     */
    @Override
    public void setRestricted(boolean restricted) {
        throw new UnsupportedOperationException();

    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#getNodeSecret()
     */
    @Override
    public byte[] getNodeSecret() {
        // Returns the byte array exactly as the delegate hands it out; no copy is made here.
        return this.delegate.getNodeSecret();
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#setNodeSecret(byte[])
     */
    @Override
    public void setNodeSecret(byte[] nodeSecret) {
        // Neither secret can be replaced through the wrapper, and the sent-node-secret flag below
        // is fixed the same way.
        throw new UnsupportedOperationException();

    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#getDomainSecret()
     */
    @Override
    public byte[] getDomainSecret() {
        return this.delegate.getDomainSecret();
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#setDomainSecret(byte[])
     */
    @Override
    public void setDomainSecret(byte[] domainSecret) {
        throw new UnsupportedOperationException();

    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#isSentNodeSecret()
     */
    @Override
    public boolean isSentNodeSecret() {
        // Whether the node secret was sent is reported from the delegate and cannot be changed
        // through the wrapper.
        return this.delegate.isSentNodeSecret();
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#setSentNodeSecret(boolean)
     */
    @Override
    public void setSentNodeSecret(boolean sentNodeSecret) {
        throw new UnsupportedOperationException();

    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#getPepper()
     */
    @Override
    public int getPepper() {
        // Pepper value is read from the delegate on each call.
        return this.delegate.getPepper();
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#setPepper(int)
     */
    @Override
    public void setPepper(int pepper) {
        throw new UnsupportedOperationException();

    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#getNaturalKey()
     */
    @Override
    public String getNaturalKey() {
        // Natural key comes from the delegate; no setter for it is overridden here.
        return this.delegate.getNaturalKey();
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#getRowVersion()
     */
    @Override
    public long getRowVersion() {
        // Row version follows the delegate; setRowVersion below throws, so any attempt to bump the
        // version through the wrapper fails.
        return this.delegate.getRowVersion();
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#setRowVersion(long)
     */
    @Override
    public void setRowVersion(long version) {
        throw new UnsupportedOperationException();

    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#getName()
     */
    @Override
    public String getName() {
        // Name is read from the delegate; this class overrides no name setter.
        return this.delegate.getName();
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#isManualApsListAssociation()
     */
    @Override
    public boolean isManualApsListAssociation() {
        return this.delegate.isManualApsListAssociation();
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#setManualApsListAssociation(boolean)
     */
    @Override
    public void setManualApsListAssociation(boolean manualApsListAssociation) {
        throw new UnsupportedOperationException();

    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#getAgentProtocolServerList()
     */
    @Override
    public AgentProtocolServerList getAgentProtocolServerList() {
        // Server list object is passed through unchanged from the delegate.
        return this.delegate.getAgentProtocolServerList();
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#setAgentProtocolServerList(com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList)
     */
    @Override
    public void setAgentProtocolServerList(
            AgentProtocolServerList agentProtocolServerList) {
        throw new UnsupportedOperationException();

    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#getLastServerListDownloadTimeStamp()
     */
    @Override
    public Date getLastServerListDownloadTimeStamp() {
        // The download timestamp Date is the delegate's object; this class does not copy it.
        return this.delegate.getLastServerListDownloadTimeStamp();
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#setLastServerListDownloadTimeStamp(java.util.Date)
     */
    @Override
    public void setLastServerListDownloadTimeStamp(
            Date lastServerListDownloadTimeStamp) {
        throw new UnsupportedOperationException();

    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#isOfflineAuthDataRefreshRequired()
     */
    @Override
    public boolean isOfflineAuthDataRefreshRequired() {
        // Offline auth data refresh flag is read from the delegate; the wrapper cannot clear or
        // set it.
        return this.delegate.isOfflineAuthDataRefreshRequired();
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#setOfflineAuthDataRefreshRequired(boolean)
     */
    @Override
    public void setOfflineAuthDataRefreshRequired(
            boolean offlineAuthDataRefreshRequired) {
        throw new UnsupportedOperationException();

    }

    @Override
    public Set<String> getAlternateIpAddresses() {
        // The set is returned as the delegate provides it; this class neither copies nor wraps it
        // in an unmodifiable view.
        return this.delegate.getAlternateIpAddresses();
    }

    @Override
    public void setAlternateIpAddresses(Set<String> alternateIpAddresses) {
        throw new UnsupportedOperationException();

    }

    @Override
    public DomainObjectDetails getSimpleDomainObjectDetails() {
        // Audit details describe the wrapped agent, since the delegate's method produces them.
        return this.delegate.getSimpleDomainObjectDetails();
    }

    @Override
    public boolean isIpProtected() {
        // IP protection flag reads through; setIpProtected below throws.
        return this.delegate.isIpProtected();
    }

    @Override
    public void setIpProtected(boolean ipProtected) {
        throw new UnsupportedOperationException();
    }

    /**
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#setLastUpdatedAutoReg(java.util.Date)
     */
    @Override
    public void setLastUpdatedAutoReg(Date lastUpdatedAutoReg) {
        throw new UnsupportedOperationException();
    }

    /**
     * @see com.rsa.authmgr.internal.admin.agentmgt.dal.Agent#getLastUpdatedAutoReg()
     */
    @Override
    public Date getLastUpdatedAutoReg() {
        // Returns the delegate's lastUpdatedAutoReg value.
        return this.delegate.getLastUpdatedAutoReg();
    }

    @Override
    public RadiusProfilesHBM getProfile() {
        // RADIUS profile and client GUID are read from the delegate; their setters throw.
        return this.delegate.getProfile();
    }
    
    @Override
    public void setProfile(RadiusProfilesHBM profile) { 
        throw new UnsupportedOperationException();
    }

    @Override
    public GUID getRadiusClientGuid() {
        return this.delegate.getRadiusClientGuid();
    }
    
    @Override
    public void setRadiusClientGuid(GUID radiusClientGuid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isTrustedRealmAuthEnabled() {
        // Trusted realm flag and trusted user authentication settings pass through from the
        // delegate.
        return this.delegate.isTrustedRealmAuthEnabled();
    }

    @Override
    public void setTrustedRealmAuthEnabled(boolean isTrustedRealmAuthEnabled) {
        throw new UnsupportedOperationException();        
    }

    @Override
    public TrustedUserAuthentication getTrustedUserAuth() {
        return this.delegate.getTrustedUserAuth();
    }

    @Override
    public void setTrustedUserAuth(TrustedUserAuthentication tua) {
        throw new UnsupportedOperationException();        
    }

    @Override
    public Set<CredentialType> getAcceptedCredentialTypes() {
        // Credential type set comes straight from the delegate, uncopied.
        return this.delegate.getAcceptedCredentialTypes();
    }

    @Override
    public void setAcceptedCredentialTypes(Set<CredentialType> acceptedCredentialTypes) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public RBAPrimaryAuthnMethod getRequiredRbaPrimaryAuthnMethod() {
        // Required RBA primary method mirrors the delegate; its setter, the last override here,
        // throws like the others.
        return this.delegate.getRequiredRbaPrimaryAuthnMethod();
    }
    
    @Override
    public void setRequiredRbaPrimaryAuthnMethod(RBAPrimaryAuthnMethod rpam) {
        throw new UnsupportedOperationException();
    }
    
}
