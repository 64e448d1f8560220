package com.rsa.reportframework.common;

/**
 * Summary form of a report query, carrying the query and template
 * identifiers as strings.
 *
 */
public final class ReportQuerySummary extends ReportQueryBase{


    /**
     * Own serial version, separate from the base class and from ReportQuery.
     */
    private static final long serialVersionUID = 7409916798916297938L;
	
    /**
     * Identifier for a specific report query object.
     */
    private String guidString;

     /**
     * Template GUID as String.
     */
    private String templateGuidString;	
    
    /**
     * Constructs a new ReportQuerySummary object.
     */

    public ReportQuerySummary() {
	}
    
    
    /**
     * Returns the identifier for the report query.
     *
     * @return    String query identifier
     */
    public String getGuidString() {
        return this.guidString;
    }

    /**
     * Sets the identifier for the report query.
     */
    public void setGuidString(String guidString) {
        this.guidString = guidString;
    }

    /**
	 * @return the templateGuidString
	 */
	public String getTemplateGuidString() {
		return templateGuidString;
	}

	/**
	 * @param templateGuidString the templateGuidString to set
	 */
	public void setTemplateGuidString(String templateGuidString) {
		this.templateGuidString = templateGuidString;
	}
    
    /**
     * Adds the two string identifiers to the copy after the base fields; all fields are shared
     * references or primitives, so no deeper copy is needed.
     */
    public Object clone()
    {

        ReportQuerySummary copy = new ReportQuerySummary();

        super.clone(copy);
        
        copy.templateGuidString = templateGuidString;
        
        copy.guidString=guidString;

        return copy;
        
    }
    
}
