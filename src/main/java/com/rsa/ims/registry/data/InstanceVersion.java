package com.rsa.ims.registry.data;

import com.rsa.common.GUID;
import com.rsa.ims.common.ProductVersion;

import java.util.Date;

/**
 * The product version installed on an instance, with the version as it is
 * displayed and the time it was installed.
 */
public class InstanceVersion extends ProductVersion {

    /**
     * Instances are serializable through ProductVersion; this value must change whenever the
     * serialized form stops being compatible.
     */
    private static final long serialVersionUID = -7146205961377458893L;

    /**
     * updateInstanceVersion rejects a version whose instance GUID is null.
     */
    private GUID instanceGuid;

    private String displayVersion;

    /**
     * The Date is kept and returned as is, so changes to it show in this object.
     */
    private Date versionInstalledOn;

    public GUID getInstanceGuid() {
        return instanceGuid;
    }

    public void setInstanceGuid(GUID instanceGuid) {
        this.instanceGuid = instanceGuid;
    }

    public String getDisplayVersion() {
        return displayVersion;
    }

    public void setDisplayVersion(String displayVersion) {
        this.displayVersion = displayVersion;
    }

    public Date getVersionInstalledOn() {
        return versionInstalledOn;
    }

    public void setVersionInstalledOn(Date versionInstalledOn) {
        this.versionInstalledOn = versionInstalledOn;
    }
}
