package com.rsa.authmgr.admin.radius.data;

import com.rsa.authmgr.radius.common.RadiusDomainObjectType;
import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A RADIUS profile as it is listed: its name, id and security domain (typed
 * GUID strings), and when and by whom it was last changed.
 */
public class RadiusProfileListDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String securityDomain;
    private Date lastUpdatedOn;
    private String lastUpdatedBy;
    /**
     * Starts false and neither constructor sets it.
     */
    private boolean dangling;

    public RadiusProfileListDTO() {
    }

    /**
     * The arguments are name, id, securityDomain, not the field order; all three are Strings, so
     * swapping them still compiles.
     */
    public RadiusProfileListDTO(String name, String id, String securityDomain) {
        this.name = name;
        this.id = id;
        this.securityDomain = securityDomain;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSecurityDomain() {
        return securityDomain;
    }

    public void setSecurityDomain(String securityDomain) {
        this.securityDomain = securityDomain;
    }

    public Date getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(Date lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    /** Whether the profile is no longer known to the RADIUS server. */
    public boolean isDangling() {
        return dangling;
    }

    public void setDangling(boolean dangling) {
        this.dangling = dangling;
    }

    /** The details of this profile that go into an audit record. */
    public DomainObjectDetails fetchSimpleDomainObjectDetails() {
        // The id strings are parsed on every call, while the DTO keeps the strings as given.
        return new SimpleDomainObjectDetails(RadiusDomainObjectType.RADIUS_PROFILE, name, parse(id),
                parse(securityDomain));
    }

    /**
     * A GUID of unknown type becomes null in the audit details rather than failing the audit call.
     */
    private static GUID parse(String typedGuid) {
        try {
            return GUID.parse(typedGuid);
        } catch (GUID.UnknownGUIDTypeException e) {
            return null;
        }
    }

    /**
     * Subclasses extend this builder instead of overriding toString, so their fields follow these
     * in one output.
     */
    protected ToStringBuilder stringBuilder() {
        return new ToStringBuilder(this).append("id", id).append("name", name)
                .append("securityDomain", securityDomain).append("lastUpdatedOn", lastUpdatedOn)
                .append("lastUpdatedBy", lastUpdatedBy).append("dangling", dangling);
    }

    @Override
    public String toString() {
        return stringBuilder().toString();
    }
}
