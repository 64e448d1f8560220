/*
 * Renders exported report pages as comma-separated text. begin writes the title, description and
 * subtitle, in that order, as three one-field lines; processRow writes the column-name line before
 * the first row of page 0 and then one line per row; end adds nothing.
 */
package com.rsa.ims.reportframework.impl;

public class CsvReportExporter extends MatrixReportExporter {

	@Override
	public String getExportFileType() {
		return "CSV";
	}
	
	@Override
	public String getFileExtenstion() {
		return "csv";
	}

	@Override
	protected StringBuilder begin(StringBuilder res, String title, String subtitle, String description, String[] colNames) {
		res.append(processCSVData(title)).append(NEW_LINE).append(processCSVData(description)).append(NEW_LINE).append(processCSVData(subtitle)).append(NEW_LINE);		
		return res;
	}

	@Override
	protected StringBuilder end(StringBuilder res, String title, String subtitle, String description) {
		return res;		
	}

	@Override
	protected StringBuilder processRow(StringBuilder res, String[] data, String[] colNames, int page, int index) {		
		// The header line is written only once, before the first row of page 0, so later pages
		// append to the same file without repeating it.
		if (page == 0 && index == 0) {
			for (int i=0; i<colNames.length; ++i) {
				res.append(processCSVData(colNames[i])).append((i == colNames.length-1)?NEW_LINE:",");
			}
		}
		for (int j=0; j<data.length; j++) {
			res.append(processCSVData(data[j])).append((j == data.length-1)?NEW_LINE:",");
		}
		return res;
	}	

	private String processCSVData(String data) {
		String text = "";
		if (data != null) {
			// Embedded quotes are doubled first, so a"b,c becomes "a""b,c" once wrapped below.
			text = data.replaceAll("\"", "\"\"");
			// A field is wrapped in quotes when it holds a comma, quote, CR or LF, or starts or
			// ends with a space; a null field becomes an empty field.
			if ((text.indexOf(",") > -1) || (text.indexOf("\"") > -1) || (text.indexOf("\n") > -1) || (text.indexOf("\r") > -1) || text.startsWith(" ") || text.endsWith(" ")) {
				text = "\"" + text + "\"";
			}
		}
		return text;
	}	
	
}
