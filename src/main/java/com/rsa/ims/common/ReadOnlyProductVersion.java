package com.rsa.ims.common;

import java.io.Serializable;

/**
 * This class only exposes getters; subclasses assign the protected fields directly.
 */
public class ReadOnlyProductVersion implements Serializable {
    
    /**
     * Fixed serial version for serialized compatibility. Changing the fields requires keeping this
     * value consistent.
     */
    private static final long serialVersionUID = 8387121502665557333L;

    /**
     * The major version.
     */
    protected int major;
    
    /**
     * The minor version.
     */
    protected int minor;
    
    /**
     * The service pack version.
     */
    protected int servicePack;
    
    /**
     * The patch version.
     */
    protected int patch;
    
    /**
     * The hot fix version.
     */
    protected int hotFix;
    
    /**
     * The string representing the build
     * label value.
     */
    protected String buildLabel;
    
    /**
     * Returns the major version.
     * 
     * @return the major version.
     */
    public int getMajor() {
        return major;
    }
    
    /**
     * Returns the minor version.
     * 
     * @return the minor version.
     */
    public int getMinor() {
        return minor;
    }
    
    /**
     * Returns the service pack version.
     * 
     * @return the service pack version.
     */
    public int getServicePack() {
        return servicePack;
    }
    
    /**
     * Returns the patch version.
     * 
     * @return the patch version.
     */
    public int getPatch() {
        return patch;
    }
    
    /**
     * Returns the hot fix version.
     * 
     * @return the hot fix version.
     */
    public int getHotFix() {
        return hotFix;
    }
    
    /**
     * Gets the build label version.
     * 
     * @return the build label version.
     */
    public String getBuildLabel() {
        return buildLabel;
    }
    
}
