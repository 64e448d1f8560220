package com.rsa.authn.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Data of one authentication policy; rowVersion and position are carried as given, with no checks
 * here.
 */
@SuppressWarnings({"all" })
public class AuthenticationPolicyDTO implements Serializable
{
	static final long serialVersionUID = -3615454695383033529L;
	private String guid;
	private int securityLevel;
	private String policyExpression;
	private String notes;
	private boolean realmDefault;
	private String realmGuid;
	// Carried unchanged with the policy; this class only stores it.
	private int rowVersion;
	private Date lastUpdatedOn;
	private String lastUpdatedBy;

	// Null until set; paired with position to place this policy relative to another one.
	private String  policyGuidForPosition = null;
    // Starts at 1, not 0, so an unset position means the first place.
    private int     position = 1;

    /** get the authentication policy Guid
    *
    *  @return policy GUID
    *
    */
    public String getGuid() 
	{
		return guid;
	}


    /** Set the authentication policy Guid
    *
    *  @param newGuid policy GUID
    */
	public void setGuid(String newGuid) 
	{
		this.guid = newGuid;
	}


    /** get the authentication policy expression
     *
     *  @return policy expression
     */
	public String getPolicyExpression() 
	{
		return policyExpression;
	}


    /** set the authentication policy expression
     *
     *  @param newPolicyExpression policy expression
     */
	public void setPolicyExpression(String newPolicyExpression) 
	{
		this.policyExpression = newPolicyExpression;
	}


    /** get the security level
     *
     *  @return security level
     */
	public int getSecurityLevel() 
	{
		return securityLevel;
	}


    /** set the security level
     *
     *  @param newSecurityLevel security level
     */
	public void setSecurityLevel(int newSecurityLevel) 
	{
		this.securityLevel = newSecurityLevel;
	}


    /** get the description notes
     *
     *  @return description notes
     */
	public String getNotes() 
	{
		return notes;
	}

    /** set the description notes
     *
     *  @param  newNotes description notes
     */
	public void setNotes(String newNotes) 
	{
		this.notes = newNotes;
	}


    /** get the realm default status
     *
     *  @return realm default status
     */
	public boolean isRealmDefault() 
	{
		return realmDefault;
	}


    /** set the realm default status
     *
     *  @param newRealmDefault realm default status
     */
	public void setRealmDefault(boolean newRealmDefault) 
	{
		this.realmDefault = newRealmDefault;
	}


    /** get the realm guid
     *
     *  @return realm guid
     */
	public String getRealmGuid() 
	{
		return realmGuid;
	}


    /** set the realm guid
     *
     *  @param newRealmGuid realm GUID
     */
	public void setRealmGuid(String newRealmGuid) 
	{
		this.realmGuid = newRealmGuid;
	}


    /** get the row version
     *
     *  @return row version
     */
	public int getRowVersion() 
	{
		return rowVersion;
	}


    /** set the row version
     *
     *  @param newRowVersion row version
     */
	public void setRowVersion(int newRowVersion) 
	{
		this.rowVersion = newRowVersion;
	}


    /** set the position
    *
    *  @param position position order
    */
	public void setPosition(int position){
		this.position = position;
	}


    /** set the policy guid for position
    *
    *  @param policyGuidForPosition policy guid for position
    */
	public void setPolicyGuidForPosition(String policyGuidForPosition){
		this.policyGuidForPosition = policyGuidForPosition;
	}


    /** get the position
    *
    *  @return position
    */
	public int getPosition(){
		return this.position;
	}


	/** get the policy guid position
    *
    *  @return policy position
    */
	public String getPolicyGuidForPosition(){
		return policyGuidForPosition;
	}


    /** get the last update time
     *
     *  @return last update time
     */
	public Date getLastUpdatedOn() 
	{
		return lastUpdatedOn;
	}


    /** Set the last update time
     *
     *  @param  lastUpdatedOn last update time
     */
	public void setLastUpdatedOn(Date lastUpdatedOn) 
	{
		this.lastUpdatedOn = lastUpdatedOn;
	}


    /** get the last ipdater
     *
     *  @return last updater
     */
	public String getLastUpdatedBy() 
	{
		return lastUpdatedBy;
	}


    /** Set the last updater
     *
     *  @param lastUpdatedBy last uodate user
     */
	public void setLastUpdatedBy(String lastUpdatedBy) 
	{
		this.lastUpdatedBy = lastUpdatedBy;
	}
	
}
