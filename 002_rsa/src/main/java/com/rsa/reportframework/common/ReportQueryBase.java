/*
 * Holds the fields common to report queries and summaries, with string keys for several of them,
 * getters and setters, and a comma-separated text form for the output column indices.
 * retrieveColumnIndexAsString and updateColumnIndexByString convert between the int array and that
 * text. Subclasses build their copies by creating a new instance and passing it to the protected
 * clone helper.
 */
package com.rsa.reportframework.common;

import com.rsa.common.GUID;

import java.io.Serializable;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Defines a base report query.
 * 
 */
public class ReportQueryBase implements Serializable {
	public static final String NAME = "NAME";
	public static final String NAME_IN_SEARCH_SCHEDULE = "KEY2";
	public static final String OWNER = "OWNER";
	public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";
	public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
	public static final String RUN_AS = "RUN_AS";
	public static final String TEMPLATE_NAME = "TEMPLATE_NAME";
	public static final String PRINCIPAL = "PRINCIPAL";
	private static final long serialVersionUID = 4947072585934714409L;
	
	/**
	 * Shared by both conversion methods, so text written by one is read back by the other.
	 */
	private static final String DELIM = ",";

	private GUID guid;
	private GUID principal;
	private String principalName;
	private int rowVersion;
	private String name;

	private String lastUpdatedBy;
	private Date lastUpdatedOn;

	private GUID templateID;
	private String templateName; 

	boolean runAs;

	private GUID owner;

	private int[] outputColumnIndex;

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public Date getLastUpdatedOn() {
		return lastUpdatedOn;
	}

	public void setLastUpdatedOn(Date lastUpdatedOn) {
		this.lastUpdatedOn = lastUpdatedOn;
	}

	private String description;

	public int getRowVersion() {
		return rowVersion;
	}

	public void setRowVersion(int rowVersion) {
		this.rowVersion = rowVersion;
	}

	public GUID getOwner() {
		return owner;
	}

	public void setOwner(GUID owner) {
		this.owner = owner;
	}

	public GUID getGuid() {
		return guid;
	}

	public void setGuid(GUID guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GUID getTemplateID() {
		return templateID;
	}

	public void setTemplateID(GUID templateID) {
		this.templateID = templateID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public GUID getPrincipal() {
		return principal;
	}

	public void setPrincipal(GUID principal) {
		this.principal = principal;
	}

	public boolean isRunAs() {
		return runAs;
	}

	public void setRunAs(boolean runAs) {
		this.runAs = runAs;
	}

	public int[] getOutputColumnIndex() {
		return this.outputColumnIndex;
	}

	public void setOutputColumnIndex(int[] outputColumnIndex) {
		this.outputColumnIndex = outputColumnIndex;
	}

	/**
	 * Joins the indices with DELIM and no spaces, e.g. {2, 0, 5} gives "2,0,5"; returns null when
	 * the array is null or empty, never an empty string.
	 */
	public String retrieveColumnIndexAsString() {
		String outputColumnIndexString = null;
		if(this.outputColumnIndex != null && this.outputColumnIndex.length > 0) {
			StringBuffer columnIndicesStringBuffer = new StringBuffer();
			for(int i = 0; i < this.outputColumnIndex.length; i++) {
				columnIndicesStringBuffer.append(this.outputColumnIndex[i]);
				if(i < (this.outputColumnIndex.length-1)) {
					columnIndicesStringBuffer.append(DELIM);
				}
			}
			outputColumnIndexString = columnIndicesStringBuffer.toString();
		}
		return outputColumnIndexString;
	}
	
	/**
	 * Clears the array first, so a null argument leaves it null. StringTokenizer skips empty
	 * tokens, so "3,,4" gives {3, 4} and "" gives a zero-length array rather than null. Tokens go
	 * straight to Integer.parseInt, so spaces or non-digits throw NumberFormatException.
	 */
	public void updateColumnIndexByString(String indexString) {
		this.outputColumnIndex = null;
		if(indexString != null) {
			StringTokenizer columnIndexTokenizer = new StringTokenizer(indexString, DELIM);
			this.outputColumnIndex = new int[columnIndexTokenizer.countTokens()];
			for(int i = 0; i < this.outputColumnIndex.length; i++) {
				this.outputColumnIndex[i] = Integer.parseInt(columnIndexTokenizer.nextToken());
			}
		}
	}
	
	public String getPrincipalName() {
		return principalName;
	}

	public void setPrincipalName(String principalName) {
		this.principalName = principalName;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	/**
	 * Copies every field declared here into the given instance and returns it, for subclass clone
	 * methods. Only outputColumnIndex is duplicated element by element; the GUID and Date fields
	 * are assigned by reference, so the copy shares those objects with the original.
	 */
	protected Object clone(ReportQueryBase mySelf) {
		mySelf.description = description;
		mySelf.guid = guid;
		mySelf.lastUpdatedBy = lastUpdatedBy;
		mySelf.lastUpdatedOn = lastUpdatedOn;
		mySelf.name = name;

		if (outputColumnIndex == null)
			mySelf.outputColumnIndex = null;
		else {
			mySelf.outputColumnIndex = new int[outputColumnIndex.length];
			for (int i = 0; i < outputColumnIndex.length; i++)
				mySelf.outputColumnIndex[i] = outputColumnIndex[i];
		}

		mySelf.owner = owner;
		mySelf.principalName = principalName;
		mySelf.principal = principal;
		mySelf.rowVersion = rowVersion;
		mySelf.runAs = runAs;
		mySelf.templateID = templateID;
		mySelf.templateName = templateName;

		return mySelf;
	}
}
