/*
 * Renders exported report pages as one XML document. begin writes the XML declaration, opens the
 * xmlreport root with title and subtitle, then opens content; each row becomes an r element with
 * one c per cell holding the column name in n and the value in v; end closes content, writes the
 * description after it, and closes the root with no trailing line break.
 */
package com.rsa.ims.reportframework.impl;

import org.apache.commons.lang.StringEscapeUtils;

public class XmlReportExporter extends MatrixReportExporter {
	@Override
	public String getExportFileType() {
		return "XML";
	}
	
	@Override
	public String getFileExtenstion() {
		return "xml";
	}

	@Override
	protected StringBuilder begin(StringBuilder res, String title, String subtitle, String description, String[] colNames) {
		res.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(NEW_LINE).append("<xmlreport>").append(NEW_LINE).append(" <title>").append(processXMLData(title)).append(" </title>").append(NEW_LINE).append(" <subtitle>").append(processXMLData(subtitle)).append(" </subtitle>").append(NEW_LINE).append(" <content>").append(NEW_LINE);
		return res;
	}

	@Override
	protected StringBuilder end(StringBuilder res, String title, String subtitle, String description) {
		res.append(" </content>").append(NEW_LINE).append(" <description>").append(processXMLData(description)).append(" </description>").append(NEW_LINE).append("</xmlreport>");
		return res;
	}

	@Override
	protected StringBuilder processRow(StringBuilder res, String[] row, String[] colNames, int page, int index) {
		res.append("  <r>").append(NEW_LINE);		
		for (int j=0; j<row.length; j++) {
			// colNames is read by the cell's position, so it must have at least as many entries as
			// the row.
			res.append("   <c>").append(NEW_LINE).append("    <n>").append(processXMLData(colNames[j])).append("</n>").append(NEW_LINE).append("    <v>").append(processXMLData(row[j])).append("</v>").append(NEW_LINE).append("   </c>").append(NEW_LINE);
		}
		return res.append("  </r>").append(NEW_LINE);
	}	

	private String processXMLData(String data) {
		if (data != null) {
			// Escapes the characters XML reserves, so a & b becomes a &amp; b; null is written as
			// an empty element.
			return StringEscapeUtils.escapeXml(data);
		}
		else {
			return "";
		}
		
	}	
	
}
