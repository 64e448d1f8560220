package com.rsa.ims.reportframework.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.reportframework.TypedReportExporter;
import com.rsa.ims.reportframework.Util;
import com.rsa.reportframework.common.FileDownloadData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

public abstract class MatrixReportExporter extends TypedReportExporter {
	/**
	 * Lines end with the host's line separator, so output differs between Windows and Unix hosts.
	 */
	protected static final String NEW_LINE = System.getProperty("line.separator");
	
	protected StringBuilder begin(StringBuilder res, String title, String subtitle, String description, String[] colNames) {
		return (res); // Default implementation do nothing.
	}
	
	protected StringBuilder end(StringBuilder res, String title, String subtitle, String description) {
		return (res); // Default implementation do nothing.
	}
	
	protected abstract StringBuilder processRow(StringBuilder res, String[] row, String[] colNames, int page, int index);
	
	/**
	 * Reads the title, subtitle and description from IMS_REPORT_TITLE for the given reportID
	 * and copies them into param[0..2]; null values become empty strings.
	 * @param reportID
	 * The String param contains the reportID.
	 * @param param
	 * @throws DataNotFoundException
	 */
	private void getTitleDesc(String reportID, String[] param) throws DataNotFoundException { //get title and description
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rsTitleDesc = null;
		String GET_TITLE_DESCRIPTION = "SELECT TITLE, SUB_TITLE, DESCRIPTION FROM IMS_REPORT_TITLE WHERE REPORT_ID = ?";
		try {							
			conn = Util.getReportSQLConnection();
			ps = conn.prepareStatement(GET_TITLE_DESCRIPTION);
			ps.setString(1, reportID);
			rsTitleDesc = ps.executeQuery();
			if (rsTitleDesc.next()) {
				param[0] = rsTitleDesc.getString(1);
				param[1] = rsTitleDesc.getString(2);
				param[2] = rsTitleDesc.getString(3);
			} 
			else {
				throw new DataNotFoundException("report data not found for id = " + reportID, "DATA_NOT_FOUND_1", new Object[]{reportID});
			}
			// Null columns become empty strings, so begin and end never receive null.
			for (int i=0; i<param.length; ++i) {
				if (param[i] == null) {
					param[i] = "";
				}
			}
		} catch (SQLException e) {
			throw new UnexpectedDataStoreException(e);
		} finally {
			Util.close(rsTitleDesc, ps, conn, "Exporting file for report id = " + reportID);
		}
	}
	
	/**
	 * Reads one page of report rows from the given table and renders it for Export Data As.
	 * The StringBuilder is sized once per page from the first rendered row, multiplied by
	 * MAGNIFICATION_FACTOR, to avoid repeated growth. The header is written on page 0 and
	 * the footer on the last (short) page.
	 */
	@Override
	public FileDownloadData getExportedData(Locale rlocale, String reportID, String sTableName, int page, int[] columnSelected, String[] colNames) throws DataNotFoundException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rsTableData = null;
		FileDownloadData data = new FileDownloadData();
		
		String GET_DATA = "SELECT * FROM " + sTableName + " WHERE REPORT_ID = ? AND IDX >= ? AND IDX < ? ORDER BY IDX";						
		final int  PAGE_SIZE = 200;
		final int MAGNIFICATION_FACTOR = 210;
		int i=0;	
		boolean anyRecord = false;
		StringBuilder res = new StringBuilder();
		try {			
			conn = Util.getReportSQLConnection();
			ps = conn.prepareStatement(GET_DATA);
			ps.setString(1, reportID);
			// The IDX range is half-open, so page 2 reads IDX 400 through 599.
			ps.setInt(2, page*PAGE_SIZE);
			ps.setInt(3, (page+1)*PAGE_SIZE);
			rsTableData = ps.executeQuery();
			String tempStr;
			while (rsTableData.next()) {  
				anyRecord = true;
				String[] rowData = processResultSet(rsTableData, columnSelected);				
				if (i == 0) {
					// The first row is rendered on its own so its length can size the page buffer.
					// A 120-character first row gives a capacity of 25200. On page 0 that length
					// includes the column-name row. It is appended only after begin, so the title
					// block comes first.
					StringBuilder strBldr = processRow(new StringBuilder(), rowData, colNames, page, i);						
					res = new StringBuilder(strBldr.length() * MAGNIFICATION_FACTOR);
					if (page == 0) {
						String[] titleDesc = new String[3];
						getTitleDesc(reportID, titleDesc);
						res = begin(res, titleDesc[0], titleDesc[1], titleDesc[2], colNames);						
					}
					res.append(strBldr);						
				} 	
				else {
					res = processRow(res, rowData, colNames, page, i);	
				}				
				i++;
			}
			// An empty report still gets its title block on page 0, but no column-name row, since
			// processRow never runs.
			if(!anyRecord && page == 0){
				String[] titleDesc = new String[3];
				getTitleDesc(reportID, titleDesc);
				res = begin(res, titleDesc[0], titleDesc[1], titleDesc[2], colNames);
			}
			// Fewer than PAGE_SIZE rows marks the last page and writes the footer. A page of
			// exactly 200 rows leaves endOfData false, so the next call reads no rows and then
			// finishes the export.
			if (i < PAGE_SIZE) {
				String[] titleDesc = new String[3];
				getTitleDesc(reportID, titleDesc);
				res = end(res, titleDesc[0], titleDesc[1], titleDesc[2]);				
				data.setEndOfData(true);
			}
			else {
				data.setEndOfData(false);
			}						
			tempStr = res.toString();
			data.setData(tempStr);
		} 
		catch (SQLException e){
			throw new UnexpectedDataStoreException(e);
		}
		finally {
			Util.close(rsTableData, ps, conn, "Exporting file for report id = " + reportID);
		}
		return data;
	}	

	private String[] processResultSet(ResultSet rs, int[] selectColumns) throws SQLException {
		String[] rowData = new String[selectColumns.length];		
		for (int c=0; c<selectColumns.length; ++c) {
			// Selected column numbers are shifted by 3, so selection 0 reads result column 3.
			rowData[c] =  rs.getString(selectColumns[c]+3);
		}		
		return rowData;
	}	
}
