package com.rsa.ims.consoleintegration.service.data;

import java.io.Serializable;

/**
 * A console extension (product) and the management console it plugs into.
 */
public class ConsoleExtensionDTO extends BaseComponentDTO implements Serializable
{
    /**
     * Kept fixed so that instances serialized earlier still deserialize.
     */
    private static final long serialVersionUID = 4493452207418212317L;

    /** The address of the management console the extension plugs into */
    private String mcDeployUrl;

    /** The version of that management console */
    private String mcVersion;

    /** The lowest management console version the extension runs in */
    private String minimalMcVersion;

    /**
     * @return the address of the management console the extension plugs into
     */
    public String getMcDeployUrl()
    {
        return this.mcDeployUrl;
    }

    /**
     * @param aMcDeployUrl the address of the management console the extension plugs into
     */
    public void setMcDeployUrl(String aMcDeployUrl)
    {
        this.mcDeployUrl = aMcDeployUrl;
    }

    /**
     * @return the version of that management console
     */
    public String getMcVersion()
    {
        return this.mcVersion;
    }

    /**
     * @param aMcVersion the version of that management console
     */
    public void setMcVersion(String aMcVersion)
    {
        this.mcVersion = aMcVersion;
    }

    /**
     * @return the lowest management console version the extension runs in
     */
    public String getMinimalMcVersion()
    {
        return this.minimalMcVersion;
    }

    /**
     * @param aMinimalMcVersion the lowest management console version the extension runs in
     */
    public void setMinimalMcVersion(String aMinimalMcVersion)
    {
        // Versions are kept as text, so any comparison has to parse them first. Numeric parsing
        // ranks "2.10" below "2.9".
        this.minimalMcVersion = aMinimalMcVersion;
    }
}
