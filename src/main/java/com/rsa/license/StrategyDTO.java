package com.rsa.license;

import com.rsa.common.NameValuePair;

import java.io.Serializable;

/**
 * Data transfer object for a license strategy: the class that enforces a limit of the license, with
 * its settings.
 */
public class StrategyDTO implements Serializable
{
    /**
     * Fixed so that serialized strategies stay compatible; changing it breaks reading of older
     * serialized forms.
     */
    private static final long serialVersionUID = -1040936411706123409L;

    /** The id of the strategy */
    private String id;

    /** The name of the strategy */
    private String name;

    /** The name of the class that enforces the strategy */
    private String className;

    /** The version of that class */
    private String classVersion;

    /** The settings of the strategy */
    private NameValuePair[] data;

    /**
     * @return the id of the strategy
     */
    public String getId()
    {
        return this.id;
    }

    /**
     * @param aId the id of the strategy
     */
    public void setId(String aId)
    {
        this.id = aId;
    }

    /**
     * @return the name of the strategy
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * @param aName the name of the strategy
     */
    public void setName(String aName)
    {
        this.name = aName;
    }

    /**
     * @return the name of the class that enforces the strategy
     */
    public String getClassName()
    {
        return this.className;
    }

    /**
     * @param aClassName the name of the class that enforces the strategy
     */
    public void setClassName(String aClassName)
    {
        this.className = aClassName;
    }

    /**
     * @return the version of that class
     */
    public String getClassVersion()
    {
        return this.classVersion;
    }

    /**
     * @param aClassVersion the version of that class
     */
    public void setClassVersion(String aClassVersion)
    {
        this.classVersion = aClassVersion;
    }

    /**
     * @return the settings of the strategy
     */
    public NameValuePair[] getData()
    {
        // Returns the held array itself, which may be null; changes made by the caller show in
        // this DTO.
        return this.data;
    }

    /**
     * @param aData the settings of the strategy
     */
    public void setData(NameValuePair[] aData)
    {
        // The array is kept as given and not copied, and null is accepted.
        this.data = aData;
    }
}
