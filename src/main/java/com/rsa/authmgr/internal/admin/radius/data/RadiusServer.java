/*
 * Presents one RADIUS server as a single object. The persisted fields come from RadiusServerHBM,
 * and the address, secret, stamp, port, status, rule set and URL accessors are all forwarded to a
 * wrapped SBRRadiusServer. A constructor either starts with an empty SBRRadiusServer or wraps one
 * supplied by the caller. It may also first copy a stored RadiusServerHBM's fields into this
 * instance. Nothing is cached here, so a value set through this class is read back from the
 * wrapped object.
 */
package com.rsa.authmgr.internal.admin.radius.data;

import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.authmgr.internal.radius.jaxb.server.SBRRadiusServer;

public class RadiusServer extends RadiusServerHBM {

    private static final long serialVersionUID = 8024728463526632783L;
    
    /**
     * Set once by whichever constructor runs; every delegating accessor below reads and writes
     * through it.
     */
    private final SBRRadiusServer radiusServerSBR;
    
    /**
     * Inherited persisted fields stay at their defaults; only the delegated part is created,
     * empty.
     */
    public RadiusServer() {
        this.radiusServerSBR = new SBRRadiusServer();
    }
    
    /**
     * The super call passes domain, host and replica type; copyObjectData then sets the remaining
     * stored fields. The host arrives only through this super call, because copyObjectData does
     * not copy it.
     */
    public RadiusServer(RadiusServerHBM radiusServerHBM) {
        super(radiusServerHBM.getSecurityDomainId(), radiusServerHBM.getHost(), radiusServerHBM.getReplicaType());
        copyObjectData(radiusServerHBM);
        this.radiusServerSBR = new SBRRadiusServer();
    }

    /**
     * Only the delegated part is filled from the argument; inherited stored fields keep their
     * defaults.
     */
    public RadiusServer(SBRRadiusServer radiusServerSBR) {
        this.radiusServerSBR = radiusServerSBR;
    }

    /**
     * Performs the same copy as the single-argument HBM constructor, but keeps the caller's
     * SBRRadiusServer instead of creating a new one.
     */
    public RadiusServer(RadiusServerHBM radiusServerHBM, SBRRadiusServer radiusServerSBR) {
        super(radiusServerHBM.getSecurityDomainId(), radiusServerHBM.getHost(), radiusServerHBM.getReplicaType());
        copyObjectData(radiusServerHBM);
        this.radiusServerSBR = radiusServerSBR;
    }

    /**
     * Returns the wrapped object itself, so changes made through it show up in this instance's
     * getters.
     */
    public SBRRadiusServer getSBRRadiusServer() {
        return this.radiusServerSBR;
    }

    /**
     * Each accessor from here down forwards to the wrapped object without conversion; all values
     * travel as strings, ports and flags included.
     */
    public String getAddress()
    {
        return radiusServerSBR.getAddress();
    }

    public void setAddress(String value)
    {
        radiusServerSBR.setAddress(value);
    }

    public String getCleartextSecret()
    {
        return radiusServerSBR.getCleartextSecret();
    }

    public void setCleartextSecret(String value)
    {
        radiusServerSBR.setCleartextSecret(value);
    }

    public String getCurrentStamp()
    {
        return radiusServerSBR.getCurrentStamp();
    }

    public void setCurrentStamp(String value)
    {
        radiusServerSBR.setCurrentStamp(value);
    }

    public String getEnable()
    {
        return radiusServerSBR.getEnable();
    }

    public void setEnable(String value)
    {
        radiusServerSBR.setEnable(value);
    }

    public String getEncryptedSecret()
    {
        return radiusServerSBR.getEncryptedSecret();
    }

    public void setEncryptedSecret(String value)
    {
        radiusServerSBR.setEncryptedSecret(value);
    }

    public String getModified()
    {
        return radiusServerSBR.getModified();
    }

    public void setModified(String value)
    {
        radiusServerSBR.setModified(value);
    }

    public String getPath()
    {
        return radiusServerSBR.getPath();
    }

    public void setPath(String value)
    {
        radiusServerSBR.setPath(value);
    }

    public String getPort()
    {
        return radiusServerSBR.getPort();
    }

    public void setPort(String value)
    {
        radiusServerSBR.setPort(value);
    }

    public String getPrimary()
    {
        return radiusServerSBR.getPrimary();
    }

    public void setPrimary(String value)
    {
        radiusServerSBR.setPrimary(value);
    }

    public String getPublicationStamp()
    {
        return radiusServerSBR.getPublicationStamp();
    }

    public void setPublicationStamp(String value)
    {
        radiusServerSBR.setPublicationStamp(value);
    }

    public String getRuleSet()
    {
        return radiusServerSBR.getRuleSet();
    }

    public void setRuleSet(String value)
    {
        radiusServerSBR.setRuleSet(value);
    }

    public String getStatus()
    {
        return radiusServerSBR.getStatus();
    }

    public void setStatus(String value)
    {
        radiusServerSBR.setStatus(value);
    }

    public String getThumbprint()
    {
        return radiusServerSBR.getThumbprint();
    }

    public void setThumbprint(String value)
    {
        radiusServerSBR.setThumbprint(value);
    }

    public String getUrl()
    {
        return radiusServerSBR.getUrl();
    }

    public void setUrl(String value)
    {
        radiusServerSBR.setUrl(value);
    }

    /**
     * Copying the id and row version makes this wrapper refer to the same stored record as the
     * source. Security domain and replica type are set again here even though the super call
     * already passed them.
     */
    private void copyObjectData(RadiusServerHBM radiusServerHBM) {
        this.setId(radiusServerHBM.getId());
        this.setLastUpdatedBy(radiusServerHBM.getLastUpdatedBy());
        this.setLastUpdatedOn(radiusServerHBM.getLastUpdatedOn());
        this.setNotes(radiusServerHBM.getNotes());
        this.setSecurityDomainId(radiusServerHBM.getSecurityDomainId());
        this.setRowVersion(radiusServerHBM.getRowVersion());

        this.setAdminPort(radiusServerHBM.getAdminPort());
        this.setReplicaType(radiusServerHBM.getReplicaType());
        this.setAdminUsername(radiusServerHBM.getAdminUsername());
        this.setAdminPassword(radiusServerHBM.getAdminPassword());
        this.setAgentNodeSecret(radiusServerHBM.getAgentNodeSecret());
    }
}
