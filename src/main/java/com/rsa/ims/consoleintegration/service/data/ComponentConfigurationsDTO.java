package com.rsa.ims.consoleintegration.service.data;

import java.io.Serializable;

/**
 * All configurations of a console component, per kind and locale, with the status code of the call
 * that carried them.
 */
public class ComponentConfigurationsDTO implements Serializable
{
    /**
     * Kept fixed so that instances serialized earlier still deserialize; changing it makes reading
     * them fail with InvalidClassException.
     */
    private static final long serialVersionUID = -4458104385187303361L;

    /** The menu configurations */
    private ConsoleConfigurationDTO[] menuConfigurations;

    /** The domain object menu configurations */
    private ConsoleConfigurationDTO[] domainObjectConfigurations;

    /** The page help configurations */
    private ConsoleConfigurationDTO[] pageHelpConfigurations;

    /** The console configurations */
    private ConsoleConfigurationDTO[] consoleConfigurations;

    /** The status code of the call */
    private int status;

    /**
     * @return the menu configurations
     */
    public ConsoleConfigurationDTO[] getMenuConfigurations()
    {
        // The internal array itself is returned, so writing into it changes this DTO. It is null
        // until it is set.
        return this.menuConfigurations;
    }

    /**
     * @param aMenuConfigurations the menu configurations
     */
    public void setMenuConfigurations(ConsoleConfigurationDTO[] aMenuConfigurations)
    {
        // The array is stored without a copy, so the caller and this DTO share it. Null and empty
        // arrays are kept as they are.
        this.menuConfigurations = aMenuConfigurations;
    }

    /**
     * @return the domain object menu configurations
     */
    public ConsoleConfigurationDTO[] getDomainObjectConfigurations()
    {
        return this.domainObjectConfigurations;
    }

    /**
     * @param aDomainObjectConfigurations the domain object menu configurations
     */
    public void setDomainObjectConfigurations(ConsoleConfigurationDTO[] aDomainObjectConfigurations)
    {
        this.domainObjectConfigurations = aDomainObjectConfigurations;
    }

    /**
     * @return the page help configurations
     */
    public ConsoleConfigurationDTO[] getPageHelpConfigurations()
    {
        return this.pageHelpConfigurations;
    }

    /**
     * @param aPageHelpConfigurations the page help configurations
     */
    public void setPageHelpConfigurations(ConsoleConfigurationDTO[] aPageHelpConfigurations)
    {
        this.pageHelpConfigurations = aPageHelpConfigurations;
    }

    /**
     * @return the console configurations
     */
    public ConsoleConfigurationDTO[] getConsoleConfigurations()
    {
        return this.consoleConfigurations;
    }

    /**
     * @param aConsoleConfigurations the console configurations
     */
    public void setConsoleConfigurations(ConsoleConfigurationDTO[] aConsoleConfigurations)
    {
        this.consoleConfigurations = aConsoleConfigurations;
    }

    /**
     * @return the status code of the call
     */
    public int getStatus()
    {
        // An instance whose status was never set reports 0, the default for an int field.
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
