/*
 * Report query variant for lists that also keeps the query and template identifiers as plain
 * strings.
 */
package com.rsa.reportframework.common;

/**
 * Defines a report query summary.  This summary is used for list of report queries.
 * 
 */
public final class ReportQuerySummary extends ReportQueryBase {

	private static final long serialVersionUID = 7409916798916297938L;
	private String guidString;
	private String templateGuidString;

	public String getGuidString() {
		return guidString;
	}

	public void setGuidString(String guidString) {
		this.guidString = guidString;
	}

	public String getTemplateGuidString() {
		return templateGuidString;
	}

	public void setTemplateGuidString(String templateGuidString) {
		this.templateGuidString = templateGuidString;
	}

	/**
	 * Copies the base fields through the parent helper, then the two string fields, which need no
	 * deep copy since strings are immutable.
	 */
	@Override
	public Object clone() {
		ReportQuerySummary mySelf = new ReportQuerySummary();
		super.clone(mySelf);

		mySelf.templateGuidString = templateGuidString;
		mySelf.guidString = guidString;

		return mySelf;
	}

}
