package com.rsa.ims.consoleintegration.service.data;

import java.io.Serializable;

/**
 * A component of the admin console: a management console or a console extension, known by its name
 * and version, with the addresses it is deployed at and called back on.
 */
public class BaseComponentDTO implements Serializable
{
    /**
     * Kept fixed so that instances serialized earlier still deserialize; changing it makes reading
     * them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 7301893513745014806L;

    /** The name of the component */
    private String name;

    /** The version of the component */
    private String version;

    /** The address the component is deployed at */
    private String deployURL;

    /** The address the component is called back on */
    private String callbackURL;

    /** The address the component is notified on */
    private String notifyURL;

    /** Whether the component is active */
    private boolean activeState;

    /** The configurations registered with the component, or null */
    private ComponentConfigurationsDTO componentConfigurations;

    /**
     * @return the name of the component
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * @param aName the name of the component
     */
    public void setName(String aName)
    {
        // ConsoleIntegrationUtil sends a component named exactly "ims" down the console paths and
        // every other name down the product paths. A null name throws there. setComponentProps
        // stores the name trimmed and in lower case.
        this.name = aName;
    }

    /**
     * @return the version of the component
     */
    public String getVersion()
    {
        return this.version;
    }

    /**
     * @param aVersion the version of the component
     */
    public void setVersion(String aVersion)
    {
        this.version = aVersion;
    }

    /**
     * @return the address the component is deployed at
     */
    public String getDeployURL()
    {
        return this.deployURL;
    }

    /**
     * @param aDeployURL the address the component is deployed at
     */
    public void setDeployURL(String aDeployURL)
    {
        this.deployURL = aDeployURL;
    }

    /**
     * @return the address the component is called back on
     */
    public String getCallbackURL()
    {
        return this.callbackURL;
    }

    /**
     * @param aCallbackURL the address the component is called back on
     */
    public void setCallbackURL(String aCallbackURL)
    {
        this.callbackURL = aCallbackURL;
    }

    /**
     * @return the address the component is notified on
     */
    public String getNotifyURL()
    {
        return this.notifyURL;
    }

    /**
     * @param aNotifyURL the address the component is notified on
     */
    public void setNotifyURL(String aNotifyURL)
    {
        this.notifyURL = aNotifyURL;
    }

    /**
     * @return whether the component is active
     */
    public boolean isActiveState()
    {
        return this.activeState;
    }

    /**
     * @param aActiveState whether the component is active
     */
    public void setActiveState(boolean aActiveState)
    {
        // A new instance starts inactive, because a boolean field defaults to false. An inactive
        // product adds nothing to a console's merged views.
        this.activeState = aActiveState;
    }

    /**
     * @return the configurations registered with the component, or null
     */
    public ComponentConfigurationsDTO getComponentConfigurations()
    {
        return this.componentConfigurations;
    }

    /**
     * @param aComponentConfigurations the configurations registered with the component, or null
     */
    public void setComponentConfigurations(ComponentConfigurationsDTO aComponentConfigurations)
    {
        // The reference is kept as given, so later changes to that object show through this one.
        this.componentConfigurations = aComponentConfigurations;
    }
}
