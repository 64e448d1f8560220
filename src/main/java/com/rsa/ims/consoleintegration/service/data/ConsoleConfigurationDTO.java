package com.rsa.ims.consoleintegration.service.data;

import java.io.Serializable;

/**
 * A configuration (menu, domain object menu, page help or console configuration) of a console
 * component in one locale, as XML text, with the status code of the call that carried it.
 */
public class ConsoleConfigurationDTO implements Serializable
{
    /**
     * Kept fixed so that instances serialized earlier still deserialize.
     */
    private static final long serialVersionUID = 2871096315780052433L;

    /** The configuration as XML text */
    private String configurationData;

    /** The locale of the configuration */
    private String locale;

    /** The status code of the call */
    private int status;

    /**
     * @return the configuration as XML text
     */
    public String getConfigurationData()
    {
        return this.configurationData;
    }

    /**
     * @param aConfigurationData the configuration as XML text
     */
    public void setConfigurationData(String aConfigurationData)
    {
        // The text is only parsed as XML when it is merged into a console view. Text that does not
        // parse is logged there, not refused here.
        this.configurationData = aConfigurationData;
    }

    /**
     * @return the locale of the configuration
     */
    public String getLocale()
    {
        return this.locale;
    }

    /**
     * @param aLocale the locale of the configuration
     */
    public void setLocale(String aLocale)
    {
        // The locale is the key the content is stored and backed up under, with one entry per
        // locale.
        this.locale = aLocale;
    }

    /**
     * @return the status code of the call
     */
    public int getStatus()
    {
        return this.status;
    }

    /**
     * @param aStatus the status code of the call
     */
    public void setStatus(int aStatus)
    {
        this.status = aStatus;
    }
}
