package com.rsa.ims.common;

/**
 * A product version (major.minor.servicepack.patch.hotfix with an optional
 * build label) whose parts can be set.
 * 
 * @see ProductVersionUtil
 */
public class ProductVersion extends ReadOnlyProductVersion {

    private static final long serialVersionUID = -2049722409317513384L;

    /**
     * No range check is made; any int, negative included, is stored as given.
     */
    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setServicePack(int servicePack) {
        this.servicePack = servicePack;
    }

    public void setPatch(int patch) {
        this.patch = patch;
    }

    public void setHotFix(int hotFix) {
        this.hotFix = hotFix;
    }

    /**
     * The label is stored as given; null is not rejected.
     */
    public void setBuildLabel(String buildLabel) {
        this.buildLabel = buildLabel;
    }

    @Override
    public String toString() {
        return ProductVersionUtil.getInternalVersionString(this);
    }
}
