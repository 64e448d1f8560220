package com.rsa.reportframework.common;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Base class for report query objects. It holds the report template
 * identifier and the common query details, and is used to facilitate the
 * transporting of the report query objects between the client and the server.
 *
 */
public class ReportQueryBase implements Serializable{

    /**
     * Column or sort keys for saved queries; NAME_IN_SEARCH_SCHEDULE uses the value "KEY2" rather
     * than its own name.
     */
    public static final String NAME = "NAME";
    
    public static final String NAME_IN_SEARCH_SCHEDULE = "KEY2";

    public static final String OWNER = "OWNER";

    public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";
    
    public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
    
    public static final String RUN_AS = "RUN_AS";
    
    public static final String TEMPLATE_NAME = "TEMPLATE_NAME";
    
    public static final String PRINCIPAL = "PRINCIPAL";


    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException; ReportQuery has its own separate value.
     */
    private static final long serialVersionUID = 4947072585934714409L;
	
    /**
     * Same separator that ReportQuery uses, so the index strings and the name strings split the
     * same way.
     */
    private static final String DELIM=",";
	
    /**
     * Identifier for a specific report query object.
     */
    private com.rsa.common.GUID guid;

    /**
     * Identifier for the principal that this query belongs to.
     */
    private com.rsa.common.GUID principal;

    /**
     * Name of the principal.
     */
    private String principalName;

    /**
     * Row version for entries.
     */
    private int rowVersion;

    /**
     * Name of the query.
     */
    private String name;

    /**
     * Last person to modify the query.
     */
    private String lastUpdatedBy;

    /**
     * Last modification of the query.
     */
    private java.util.Date lastUpdatedOn;


    /**
     * Template GUID.
     */
    private com.rsa.common.GUID templateID;	

    /**
     * Name of the template.
     */
    private String templateName;

    /**
     * Template "run as" flag.
     */
    boolean runAs;

    /**
     * Owner of the query.
     */
    private com.rsa.common.GUID owner;

    /**
     * Template column indexes.
     */
    private int[] outputColumnIndex;

    /**
     * Description of the query
     */
    private String description;
	
	/**
	 * Whether the system email recipients are included.
	 */
	private boolean systemEmailRecipientsEnabled;
	
	/**
	 * Whether the individual email recipients are included.
	 */
	private boolean individualEmailRecipientsEnabled;
	
    /**
	 * Additional email recipients as a delimited string.
	 */
	private String emailRecipients;

	
    /**
     * Returns the user that last modified this query.
     * @return    String last modifier
     */

    public String getLastUpdatedBy() {
        return this.lastUpdatedBy;
    }

    /**
     * Sets the value of the user that last modified the query.
     *
     * @param     lastUpdatedBy       Details of the last person to modify the query.
     */
    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    /**
     * Returns the date the query was last updated on.
     *
     * @return    java.util.Date last update timestamp
     */
    public java.util.Date getLastUpdatedOn() {
        // Returns the stored Date itself, so a caller changing it also changes this query and any
        // clone that shares it.
        return this.lastUpdatedOn;
    }

    /**
     * Sets the value of the last updated on data.
     *
     * @param     lastUpdatedOn
     */
    public void setLastUpdatedOn(java.util.Date lastUpdatedOn) {
        // Stored by reference, not copied.
        this.lastUpdatedOn = lastUpdatedOn;
    }

    /**
     * Returns the row version of the report query.
     *
     * @return    int row version
     */
    public int getRowVersion() {
        return this.rowVersion;
    }

    /**
     * Sets the value of the report query row version.
     *
     * @param     rowVersion
     */
    public void setRowVersion(int rowVersion) {
        this.rowVersion = rowVersion;
    }

    /**
     * Returns the owner of the query.
     *
     * @return    com.rsa.common.GUID
     */
    public com.rsa.common.GUID getOwner() {
        return this.owner;
    }

    /**
     * Sets the new owner of the query.
     *
     * @param     owner             Identifier of the principal that owns the query.
     */
    public void setOwner(com.rsa.common.GUID owner) {
        this.owner = owner;
    }

    /**
     * Returns the identifier for the report query.
     *
     * @return    com.rsa.common.GUID query identifier
     */
    public com.rsa.common.GUID getGuid() {
        return this.guid;
    }

    /**
     * Sets the identifier for the report query.
     */
    public void setGuid(com.rsa.common.GUID guid) {
        this.guid = guid;
    }

    /**
     * Returns the name of the report query.
     *
     * @return    String query name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the value of the query name.
     *
     * @param     name              String representation of the query name
     *                              to be set.
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * Returns the report query template identifier.
     *
     * @return    com.rsa.common.GUID template identifier
     */
    public com.rsa.common.GUID getTemplateID() {
        return this.templateID;
    }

    /**
     * Sets the report query template identifier.
     *
     * @param     id                com.rsa.common.GUID object having the template identifier.
     */
    public void setTemplateID(com.rsa.common.GUID id) {
        this.templateID = id;
    }

    /**
     * Returns the description.
     *
     * @return    String description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Sets the value of the description.
     *
     * @param     description       String representation of the description
     *                              to be set.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the principal identifier.
     *
     * @return    com.rsa.common.GUID principal identifier
     */
    public com.rsa.common.GUID getPrincipal() {
        return this.principal;
    }

    /**
     * Sets the value of the com.rsa.common.GUID identifier for the principal.
     *
     * @param     principal         com.rsa.common.GUID object having the identifer for principal.
     */
    public void setPrincipal(com.rsa.common.GUID principal) {
        this.principal = principal;
    }

    /**
     * Returns the run as property.
     *
     * @return    boolean run as
     */
    public boolean isRunAs() {
        return this.runAs;
    }

    public void setRunAs(boolean runAs) {
        this.runAs = runAs;
    }

    /**
     * Returns all the influenced columns.
     *
     * @return    An array of columns that the parameters influence.
     */
    public int[] getOutputColumnIndex() {
        // Returned by reference; changes a caller makes to the array show in this query.
        return outputColumnIndex;
    }

    /**
     * Sets all the influenced columns.
     *
     * @param     outputColumnIndex An array of influenced columns.
     */
    public void setOutputColumnIndex(int[] outputColumnIndex) {

        // Stored by reference, so the caller's array stays shared; only clone makes a separate
        // copy.
        this.outputColumnIndex = outputColumnIndex;
    }


    /**
     * Joins this query's output column indexes with commas.
     */
    public String retrieveColumnIndexAsString() {
        // Returns null when outputColumnIndex is null or empty.
        return retrieveColumnIndexAsString(outputColumnIndex);
    }

    /**
     * Joins indexes with commas, e.g. {2,0,5} gives "2,0,5". Null or empty input gives null, so an
     * empty list does not round-trip to an empty array.
     */
    public String retrieveColumnIndexAsString(int[] colIndex){

    	String idxStr=null;

        if ((colIndex != null) && (colIndex.length > 0)) {

            StringBuffer sb = new StringBuffer();

            int i = 0;

            for (i = 0; i < colIndex.length; i++) {

                // Negative values are written with their sign, e.g. {-1,3} gives "-1,3", which
                // parses back unchanged.
                sb.append(colIndex[i]);

                if (i < (colIndex.length - 1)) {

                    sb.append(DELIM);

                }

            }

            idxStr = sb.toString();

            return idxStr;

        }
    	
    	return idxStr;
    }
    
    /**
     * Parses a comma list back into indexes, e.g. "2,0,5" gives {2,0,5}; "" gives an empty array
     * and null gives null. A non-numeric token or one with spaces throws NumberFormatException.
     */
    public int[] updateColumnIndexByString(String idxStr){
    	
    	int[] columnIndex=(int[])null;
    	
        if (idxStr != null) {

            // Empty tokens are skipped, so "2,,5" gives {2,5} and "," gives an empty array, the
            // same as "".
            StringTokenizer tokens = new StringTokenizer(idxStr, DELIM);

            // Sized from countTokens, so the loop below reads exactly that many tokens.
            columnIndex = new int[tokens.countTokens()];

            for (int i = 0; i < columnIndex.length; i++) {

            	// A value outside the int range, such as "3000000000", also throws
            	// NumberFormatException.
            	columnIndex[i] = Integer.parseInt(tokens.nextToken());

            }

            return columnIndex;
        }
    	
    	return columnIndex;
    }


    public String getPrincipalName() {
        return this.principalName;
    }

    public void setPrincipalName(String principalName) {
        this.principalName = principalName;
    }

    public String getTemplateName() {
        return this.templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public boolean isSystemEmailRecipientsEnabled() {
		return systemEmailRecipientsEnabled;
	}

	public void setSystemEmailRecipientsEnabled(boolean isSystemEmailRecipientsEnabled) {
		this.systemEmailRecipientsEnabled = isSystemEmailRecipientsEnabled;
	}
	
	public boolean isIndividualEmailRecipientsEnabled() {
		return individualEmailRecipientsEnabled;
	}

	public void setIndividualEmailRecipientsEnabled(
			boolean isIndividualEmailRecipientsEnabled) {
		this.individualEmailRecipientsEnabled = isIndividualEmailRecipientsEnabled;
	}

	public String getEmailRecipients() {
		return emailRecipients;
	}

	public void setEmailRecipients(String emailRecipients) {
		// Stored as one string; this class neither defines nor checks its delimiter.
		this.emailRecipients = emailRecipients;
	}
	
    /**
     * Fills the given subclass instance instead of creating one, so each subclass can construct
     * its own type and then add its own fields.
     */
    protected Object clone(ReportQueryBase copy)
    {
        
        // Strings, GUIDs and the Date are shared by reference; only outputColumnIndex gets a new
        // array. A later change to the shared Date therefore shows in both objects.
        copy.description = description;
        
        // Every field of this class is copied here; a field added later must be copied too, or
        // clones leave it at its default value.
        copy.guid = guid;

        copy.lastUpdatedBy = lastUpdatedBy;
        
        copy.lastUpdatedOn = lastUpdatedOn;
        
        copy.name = name;

        // Copied into a new array so that changing the index array of one query does not alter the
        // other.
        if (this.outputColumnIndex != null)
        {
            copy.outputColumnIndex = new int[this.outputColumnIndex.length];
            for (int index = 0; index < this.outputColumnIndex.length; index++) {
                copy.outputColumnIndex[index] = this.outputColumnIndex[index];
            }
        }
        else
        {
            copy.outputColumnIndex = null;
        }
        
        copy.owner = owner;
        
        copy.principalName = principalName;
        
        copy.principal = principal;
        
        copy.rowVersion = rowVersion;
        
        copy.runAs = runAs;
        
        copy.templateID = templateID;
        
        copy.templateName = templateName;
        
        copy.systemEmailRecipientsEnabled = systemEmailRecipientsEnabled;  
   
        copy.individualEmailRecipientsEnabled = individualEmailRecipientsEnabled;
        
        copy.emailRecipients = emailRecipients;

        // Returns the same object passed in; ReportQuery.clone ignores this value and returns its
        // own reference.
        return copy;
        
    }
    
}
