package com.rsa.ims.reportframework;

import com.rsa.common.DataNotFoundException;
import com.rsa.reportframework.common.FileDownloadData;

import java.util.Locale;

/**
 * This is the report export interface to export report data in any format
 * the concrete exporter should extends the class to implement the abstract functions
 *
 */
public abstract class TypedReportExporter {	

	//This function must be implemented and return report export formate type constant
	public abstract String getExportFileType();
	
	/**
	 * Report export file extension of this exporter
	 */
	public abstract String getFileExtenstion();

	/**
	 * Export report with given file type into returned object
	 * @param locale locale of the report
	 * @param reportId id of the report
	 * @param tableName table holding the report data
	 * @return Object contains exported report data.
	 */
	public abstract FileDownloadData getExportedData(Locale locale, String reportId,
			String tableName, int timeZoneOffset,int[] sortIndices, String[] sortColNames ) throws DataNotFoundException;


	/**
	 * Registers this exporter under its file type; a later exporter with the same type replaces an
	 * earlier one.
	 */
	public void init() {
		ReportBase.registerExporter(this);
	}

}
