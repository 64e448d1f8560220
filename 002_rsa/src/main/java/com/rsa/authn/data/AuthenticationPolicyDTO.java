/*
 * Serializable holder for one authentication policy's identity, rule text, realm link, version and
 * audit data, plus two fields used when moving the policy within an ordering. Every method is a
 * plain getter or setter with no checks. The class does not override equals or hashCode, so two
 * instances are equal only when they are the same object.
 */
package com.rsa.authn.data;

import java.io.Serializable;
import java.util.Date;

public class AuthenticationPolicyDTO implements Serializable
{
    static final long serialVersionUID = -3615454695383033529L;
    private String guid;
    /**
     * Defaults to 0; no range is enforced here.
     */
    private int securityLevel;
    private String policyExpression;
    private String notes;
    private boolean realmDefault;
    private String realmGuid;
    /**
     * Stored and returned as given; nothing here changes it when other fields are set.
     */
    private int rowVersion;
    /**
     * The Date is stored and returned by reference, so a caller that mutates the object it passed
     * in or got back also changes this DTO.
     */
    private Date lastUpdatedOn;
    private String lastUpdatedBy;
    // Used for reordering
    private String policyGuidForPosition = null;
    /**
     * Starts at 1 rather than 0; nothing here checks its range or how it relates to
     * policyGuidForPosition.
     */
    private int position = 1;
    
    
    public String getGuid()
    {
        return guid;
    }
    public void setGuid(String guid)
    {
        this.guid = guid;
    }
    public String getPolicyExpression()
    {
        return policyExpression;
    }
    public void setPolicyExpression(String policyExpression)
    {
        this.policyExpression = policyExpression;
    }
    public int getSecurityLevel()
    {
        return securityLevel;
    }
    
    public void setSecurityLevel(int securityLevel)
    {
        this.securityLevel = securityLevel;
    }
    
    public String getNotes()
    {
        return notes;
    }
    
    public void setNotes(String notes)
    {
        this.notes = notes;
    }
    
    public boolean isRealmDefault()
    {
        return realmDefault;
    }
    
    public void setRealmDefault(boolean realmDefault)
    {
        this.realmDefault = realmDefault;
    }
    
    public String getRealmGuid()
    {
        return realmGuid;
    }
    
    public void setRealmGuid(String realmGuid)
    {
        this.realmGuid = realmGuid;
    }
     
    public int getRowVersion()
    {
        return rowVersion;
    }
    
    public void setRowVersion(int rowVersion)
    {
        this.rowVersion = rowVersion;
    }
    
    public void setPosition(int position) {
        this.position = position;
    }
    public void setPolicyGuidForPosition(String policyGuidForPosition) {
        this.policyGuidForPosition = policyGuidForPosition;
    }
    public int getPosition() {
        return position;
    }
    public String getPolicyGuidForPosition() {
        return policyGuidForPosition;
    }
    
    public Date getLastUpdatedOn()
    {
        return lastUpdatedOn;
    }
    
    public void setLastUpdatedOn(Date lastUpdatedOn)
    {
        this.lastUpdatedOn = lastUpdatedOn;
    }
    
    public String getLastUpdatedBy()
    {
        return lastUpdatedBy;
    }
    
    public void setLastUpdatedBy(String lastUpdatedBy)
    {
        this.lastUpdatedBy = lastUpdatedBy;
    }
}
