package com.rsa.authmgr.internal.admin.principalmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusProfilesHBM;
import com.rsa.common.GUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.Type;

/******************************************************************************
 * Another user id under which a principal signs in on the agents of a group,
 * with the shell and the RADIUS profile that go with it.
 */
@Entity
@Table(name = "AM_PRINCIPAL_ALIAS")
public class AMPrincipalAlias extends DataObjectWithGeneratedGuid implements Versioned
{
    private static final long serialVersionUID = 1L;

    private long rowVersion = VERSION_BASE_VALUE;

    private AMPrincipal amPrincipal;

    private String aliasUserID;

    private GUID groupGuid;

    private String shellPath;

    private RadiusProfilesHBM profile;

    /**
     * The mapping annotations sit on getters, so JPA uses property access and reads and writes
     * through these getters and setters.
     */
    @ManyToOne
    @JoinColumn(name = "AM_PRINCIPAL_ID")
    public AMPrincipal getAmPrincipal() {
        return amPrincipal;
    }

    public void setAmPrincipal(AMPrincipal amPrincipal) {
        this.amPrincipal = amPrincipal;
    }

    @Column(name = "ALIAS_USER_ID", length = 255)
    public String getAliasUserID() {
        return aliasUserID;
    }

    public void setAliasUserID(String aliasUserID) {
        this.aliasUserID = aliasUserID;
    }

    /**
     * Stored in a 32-character column through the IMSGUIDType Hibernate type.
     */
    @Column(name = "GROUP_ID", length = 32)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    public GUID getGroupGuid() {
        return groupGuid;
    }

    public void setGroupGuid(GUID groupGuid) {
        this.groupGuid = groupGuid;
    }

    @Column(name = "SHELL_PATH", length = 255)
    public String getShellPath() {
        return shellPath;
    }

    public void setShellPath(String shellPath) {
        this.shellPath = shellPath;
    }

    @ManyToOne
    @JoinColumn(name = "RADIUS_PROFILE_ID")
    public RadiusProfilesHBM getProfile() {
        return profile;
    }

    public void setProfile(RadiusProfilesHBM profile) {
        this.profile = profile;
    }

    @Override
    @Version
    public long getRowVersion() {
        return rowVersion;
    }

    @Override
    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    @Override
    @Transient
    public String getNaturalKey() {
        return aliasUserID;
    }

    @Override
    @Transient
    public String getDataObjectType() {
        return "AMPrincipalAlias";
    }
}
