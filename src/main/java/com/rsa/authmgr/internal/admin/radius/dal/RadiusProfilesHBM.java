package com.rsa.authmgr.internal.admin.radius.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import javax.persistence.Transient;

/**
 * Radius Profiles HBM.
 */
public class RadiusProfilesHBM extends DataObjectWithGeneratedGuid {
    private long rowVersion;
    private String description;
    private String name;

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public long getRowVersion() {
        return rowVersion;
    }

    public String getDescription() {
        return description;
    }

    @Override
    @Transient
    public String getNaturalKey() {
        // Unlike RadiusClientHBM, this keys on the generated id. Profiles with equal names still
        // get distinct natural keys once ids exist.
        return (getId() == null ? null : getId().getId());
    }

    @Override
    @Transient
    public String getDataObjectType() {
        return "RadiusProfilesHBM";
    }
    public void setName(String name) {
        this.name = name;
    }

}
