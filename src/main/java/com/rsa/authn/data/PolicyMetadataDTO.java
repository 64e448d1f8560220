package com.rsa.authn.data;

import java.io.Serializable;

/**
 * <p>
 * This class captures the metadata of a policy.
 * </p>
 * 
 */

public class PolicyMetadataDTO implements Serializable
{
    private static final long serialVersionUID = -2092954803806156229L;

    /**
     * guid of the policy.
     */
    protected String guid;

    /**
     * whether the policy is marked as realm default
     */
    protected boolean realmDefault;

    /**
     * name of the policy.
     */
    protected String name;

    /**
     * Public no-argument constructor, kept for serialization and bean-style population. All fields
     * start as null or false.
     */
    public PolicyMetadataDTO()
    {
    }

    public String getGuid()
    {
        return guid;
    }

    /**
     * No format check is made here; the value is stored exactly as given.
     */
    public void setGuid(String newGuid)
    {
        guid = newGuid;
    }

    public boolean isRealmDefault()
    {
        return realmDefault;
    }

    public void setRealmDefault(boolean newRealmDefault)
    {
        realmDefault = newRealmDefault;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
