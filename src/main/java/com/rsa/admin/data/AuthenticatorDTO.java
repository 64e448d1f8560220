package com.rsa.admin.data;

import java.io.Serializable;

/**
 * Data transfer object for an authenticator (authentication method) that principals can be
 * registered for, carried by the admin commands.
 */
public class AuthenticatorDTO implements Serializable
{
    /**
     * Sender and receiver must share this value, or deserialization fails with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -3386210937754188420L;

    /** The typed GUID of the authenticator */
    private String guid;

    /** The bit index of the authenticator in a principal's authenticator set */
    private int index;

    /** The name of the authenticator */
    private String name;

    /** The name of the authentication method */
    private String methodName;

    /** The name of the component that provides the authenticator */
    private String componentName;

    /** Free notes about the authenticator */
    private String notes;

    /** Whether the authenticator is enabled */
    private boolean enabled;

    /** Whether the authenticator is assigned to principals at registration */
    private boolean autoAssign;

    /** The type of the authenticator */
    private int type;

    /** Whether the authenticator can serve as secondary authentication for risk based authentication */
    private boolean supportedForRBASecondaryAuthentication;

    /** Whether the authenticator is configured for the realm it is listed for */
    private boolean configured;

    /** The warning text telling why the authenticator is not configured for the realm, or null */
    private String unconfiguredWarning;

    /**
     * @return the typed GUID of the authenticator
     */
    public String getGuid()
    {
        return this.guid;
    }

    /**
     * @param aGuid the typed GUID of the authenticator
     */
    public void setGuid(String aGuid)
    {
        // Stored as a string; it is not parsed or checked here.
        this.guid = aGuid;
    }

    /**
     * @return the bit index of the authenticator in a principal's authenticator set
     */
    public int getIndex()
    {
        return this.index;
    }

    /**
     * @param aIndex the bit index of the authenticator in a principal's authenticator set
     */
    public void setIndex(int aIndex)
    {
        // Not range-checked; any int, including a negative one, is stored.
        this.index = aIndex;
    }

    /**
     * @return the name of the authenticator
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * @param aName the name of the authenticator
     */
    public void setName(String aName)
    {
        this.name = aName;
    }

    /**
     * @return the name of the authentication method
     */
    public String getMethodName()
    {
        return this.methodName;
    }

    /**
     * @param aMethodName the name of the authentication method
     */
    public void setMethodName(String aMethodName)
    {
        this.methodName = aMethodName;
    }

    /**
     * @return the name of the component that provides the authenticator
     */
    public String getComponentName()
    {
        return this.componentName;
    }

    /**
     * @param aComponentName the name of the component that provides the authenticator
     */
    public void setComponentName(String aComponentName)
    {
        this.componentName = aComponentName;
    }

    /**
     * @return free notes about the authenticator
     */
    public String getNotes()
    {
        return this.notes;
    }

    /**
     * @param aNotes free notes about the authenticator
     */
    public void setNotes(String aNotes)
    {
        this.notes = aNotes;
    }

    /**
     * @return whether the authenticator is enabled
     */
    public boolean isEnabled()
    {
        return this.enabled;
    }

    /**
     * @param aEnabled whether the authenticator is enabled
     */
    public void setEnabled(boolean aEnabled)
    {
        // Defaults to false, so an authenticator never set enabled reads as disabled.
        this.enabled = aEnabled;
    }

    /**
     * @return whether the authenticator is assigned to principals at registration
     */
    public boolean isAutoAssign()
    {
        return this.autoAssign;
    }

    /**
     * @param aAutoAssign whether the authenticator is assigned to principals at registration
     */
    public void setAutoAssign(boolean aAutoAssign)
    {
        // Defaults to false, so an authenticator never set reads as not auto-assigned.
        this.autoAssign = aAutoAssign;
    }

    /**
     * @return the type of the authenticator
     */
    public int getType()
    {
        return this.type;
    }

    /**
     * @param aType the type of the authenticator
     */
    public void setType(int aType)
    {
        // Stored as a raw int with no check against known types.
        this.type = aType;
    }

    /**
     * @return whether the authenticator can serve as secondary authentication for risk based authentication
     */
    public boolean isSupportedForRBASecondaryAuthentication()
    {
        return this.supportedForRBASecondaryAuthentication;
    }

    /**
     * @param aSupportedForRBASecondaryAuthentication whether the authenticator can serve as secondary authentication for risk based authentication
     */
    public void setSupportedForRBASecondaryAuthentication(boolean aSupportedForRBASecondaryAuthentication)
    {
        this.supportedForRBASecondaryAuthentication = aSupportedForRBASecondaryAuthentication;
    }

    /**
     * @return whether the authenticator is configured for the realm it is listed for
     */
    public boolean isConfigured()
    {
        return this.configured;
    }

    /**
     * @param aConfigured whether the authenticator is configured for the realm it is listed for
     */
    public void setConfigured(boolean aConfigured)
    {
        // Defaults to false, and nothing here ties it to unconfiguredWarning; a configured
        // authenticator may still carry a warning.
        this.configured = aConfigured;
    }

    /**
     * @return the warning text telling why the authenticator is not configured for the realm, or null
     */
    public String getUnconfiguredWarning()
    {
        return this.unconfiguredWarning;
    }

    /**
     * @param aUnconfiguredWarning the warning text telling why the authenticator is not configured for the realm
     */
    public void setUnconfiguredWarning(String aUnconfiguredWarning)
    {
        // Stored as given; null is allowed and is the default.
        this.unconfiguredWarning = aUnconfiguredWarning;
    }
}
