package com.rsa.authmgr.internal.admin.radius.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import javax.persistence.Transient;

/**
 * Radius Client HBM.
 */
public class RadiusClientHBM extends DataObjectWithGeneratedGuid {
    private String name;
    private String description;
    private String makeAndModel;
    private long rowVersion;
    private String ipAddress;
    /**
     * The IPv4 and IPv6 addresses are separate strings, and either may be null independently of
     * the other.
     */
    private String ipV6Address;

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMakeAndModel(String makeAndModel) {
        this.makeAndModel = makeAndModel;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setIpV6Address(String ipV6Address) {
        this.ipV6Address = ipV6Address;
    }

    public String getName() {
        return name;
    }

    public String getIpV6Address() {
        return ipV6Address;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getDescription() {
        return description;
    }

    public String getMakeAndModel() {
        return makeAndModel;
    }

    public long getRowVersion() {
        return rowVersion;
    }

    @Override
    @Transient
    public String getNaturalKey() {
        // Here the natural key is the name, not the generated id. It is null until setName is
        // called, and two clients with equal names share a natural key.
        return getName();
    }

    @Override
    @Transient
    public String getDataObjectType() {
        // The type label is a literal equal to the simple class name.
        return "RadiusClientHBM";
    }
}
