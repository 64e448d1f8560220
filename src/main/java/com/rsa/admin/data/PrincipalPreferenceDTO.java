package com.rsa.admin.data;

import java.io.Serializable;

/**
 * Data transfer object for a preference (name and value) that a principal keeps for the admin console.
 */
public class PrincipalPreferenceDTO implements Serializable
{
    /**
     * Fixed serial version. Changing it breaks deserialization of instances written with the old
     * value.
     */
    private static final long serialVersionUID = 2967406513470931162L;

    /** The GUID of the preference */
    private String guid;

    /** The GUID of the principal the preference belongs to */
    private String principalGuid;

    /** The name of the preference */
    private String name;

    /** The value of the preference */
    private String value;

    /**
     * @return the GUID of the preference
     */
    public String getGuid()
    {
        return this.guid;
    }

    /**
     * @param aGuid the GUID of the preference
     */
    public void setGuid(String aGuid)
    {
        this.guid = aGuid;
    }

    /**
     * @return the GUID of the principal the preference belongs to
     */
    public String getPrincipalGuid()
    {
        // This plain string links the preference to its principal. It is not checked against any
        // principal here.
        return this.principalGuid;
    }

    /**
     * @param aPrincipalGuid the GUID of the principal the preference belongs to
     */
    public void setPrincipalGuid(String aPrincipalGuid)
    {
        this.principalGuid = aPrincipalGuid;
    }

    /**
     * @return the name of the preference
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * @param aName the name of the preference
     */
    public void setName(String aName)
    {
        this.name = aName;
    }

    /**
     * @return the value of the preference
     */
    public String getValue()
    {
        return this.value;
    }

    /**
     * @param aValue the value of the preference
     */
    public void setValue(String aValue)
    {
        this.value = aValue;
    }
}
