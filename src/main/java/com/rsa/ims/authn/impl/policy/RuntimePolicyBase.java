/*
 * Keeps the identity, audit, realm and naming fields common to runtime policies, plus an attached
 * AuthenticationConfig, as plain fields behind getter and setter pairs. Nothing is checked or
 * derived here: each setter stores its argument as given, null included, and each getter returns
 * it unchanged. Subclasses such as the security questions policy add their own settings and
 * validation.
 */
package com.rsa.ims.authn.impl.policy;

import com.rsa.common.GUID;
import com.rsa.ims.authn.AuthenticationConfig;
import com.rsa.ims.authn.policy.RuntimePolicy;

import java.util.Date;

/**
 * Abstract, so only subclasses are instantiated.
 */
public abstract class RuntimePolicyBase implements RuntimePolicy
{
    private GUID    guid;
    private Date    lastUpdatedOn;
    private String  lastUpdatedBy;
    /**
     * Stored and returned as given; nothing in this class increments or compares it.
     */
    private int     rowVersion;
    private GUID    realmGuid;
    private String  name;
    private String  notes;
    /**
     * False until setRealmDefault is called.
     */
    private boolean realmDefault;
    
    /**
     * Null until setAuthenticationConfig is called; the reference is stored, not a copy.
     */
    private AuthenticationConfig authenticationConfig;
    
    /**
     * Replaces the identifier without any null check.
     */
    public void setGuid( GUID imsguid )
    {
        guid = imsguid;
    }
    
    public GUID getGuid()
    {
        return guid;
    }    
    
    public String getLastUpdatedBy()
    {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(String newLastUpdatedBy)
    {
        lastUpdatedBy = newLastUpdatedBy;
    }

    public Date getLastUpdatedOn()
    {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(Date newLastUpdatedOn)
    {
        lastUpdatedOn = newLastUpdatedOn;
    }

    public int getRowVersion()
    {
        return rowVersion;
    }

    public void setRowVersion(int newRowVersion)
    {
        rowVersion = newRowVersion;
    }

    public GUID getRealmGuid()
    {
        return realmGuid;
    }

    public void setRealmGuid(GUID newRealmGuid)
    {
        realmGuid = newRealmGuid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newName)
    {
        name = newName;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String newNotes)
    {
        notes = newNotes;
    }

    public boolean isRealmDefault()
    {
        return realmDefault;
    }

    public void setRealmDefault(boolean newRealmDefault)
    {
        realmDefault = newRealmDefault;
    }
    
    public void setAuthenticationConfig(AuthenticationConfig authnConfig)
    {
        authenticationConfig = authnConfig;
    }
    
    public AuthenticationConfig getAuthenticationConfig()
    {
        return authenticationConfig;
    }    
}
