/*
 * Renders exported report pages as one HTML document. begin writes the head, shows the title in
 * both the page title and an h3, adds description and subtitle as h4 headings, then opens a
 * bordered table whose first row holds the column names in bold. processRow appends one table row
 * per data row, and end closes the table and the document after a footer line.
 */
package com.rsa.ims.reportframework.impl;

import org.apache.commons.lang.StringEscapeUtils;

public class HtmlReportExporter extends MatrixReportExporter {

	@Override
	public String getExportFileType() {
		return "HTML";
	}
	
	@Override
	public String getFileExtenstion() { 
		return "html";
	}
	
	@Override
	protected StringBuilder begin(StringBuilder res, String title, String subtitle, String description, String[] colNames) {
		res.append("<html>").append(NEW_LINE).append("<head>").append(NEW_LINE).append("<title>").append(processHTMLData(title)).append("</title>").append(NEW_LINE).append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\" />").append(NEW_LINE).append("</head>").append(NEW_LINE).append("<body><center>").append(NEW_LINE).append("<h3>").append(processHTMLData(title)).append(
				"</h3>").append(NEW_LINE).append("<h4>").append(processHTMLData(description)).append("</h4>").append(NEW_LINE).append("<h4>").append(processHTMLData(subtitle)).append("</h4>").append(NEW_LINE).append("<table BORDER=1 CELLSPACING=1 CELLPADDING=1>").append(NEW_LINE).append("<tr>").append(NEW_LINE);
		for (String colName : colNames) {
			res.append("<td><b>").append(processHTMLData(colName)).append("</b></td>");
		}
		res.append(NEW_LINE).append("</tr>").append(NEW_LINE);
		return res;
	}

	@Override
	protected StringBuilder end(StringBuilder res, String title, String subtitle, String description) {
		res.append("</table>").append(NEW_LINE).append("<br/>Copyright ")
		.append('\ufffd').append("1994 - 2008 Acme Reporting Ltd. All rights reserved.")
		.append(NEW_LINE).append("<br/></center></body>").append(NEW_LINE).append("</html>").append(NEW_LINE);
		return res;
	}

	@Override
	protected StringBuilder processRow(StringBuilder res, String[] row, String[] colNames, int page, int index) {
		res.append("<tr>").append(NEW_LINE);
		
		for (String element : row) {
			String col = processHTMLData(element);
			// processHTMLData already turns null into an empty string, so this check catches empty
			// cells and gives them a non-breaking space so the cell is not left with no content.
			if (col == null || "".equals(col)) {
				col = "&nbsp;";
			}
			res.append("<td>").append(col).append("</td>");
		}
		
		return res.append(NEW_LINE).append("</tr>").append(NEW_LINE);
	}

	private String processHTMLData(String text) {
		if (text != null) {
			// Characters such as &, < and > become entities, for example a<b becomes a&lt;b.
			return StringEscapeUtils.escapeHtml(text);
		}
		else {
			return "";
		}
	}
		
}
