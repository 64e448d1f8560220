/*
 * Implements DatabaseMonitorService by delegating to an injected DataFileUsageAccess and copying
 * each returned list into an array. setDataFileUsageAccess has to be called before either getter,
 * because the field starts out null.
 */
package com.rsa.ims.database.impl;

import com.rsa.ims.database.DatabaseMonitorService;
import com.rsa.ims.database.dal.DataFileUsageAccess;
import com.rsa.ims.database.data.DataFileUsageDTO;
import com.rsa.ims.database.data.LogFileUsageDTO;

import java.util.List;

public class DatabaseMonitorServiceImpl implements DatabaseMonitorService {

	private DataFileUsageAccess dataFileUsageAccess;

////////////////////////////////////////////////////////////////////////////////
//  CLASS PUBLIC METHODS
////////////////////////////////////////////////////////////////////////////////


	public DataFileUsageDTO[] getDataFileUsageDTOs() {
		List<DataFileUsageDTO> ret = dataFileUsageAccess.getAllDataFileUsageDTOs();
		// An array sized to the list lets toArray fill it in place; an empty list gives a
		// zero-length array.
		return ret.toArray((new DataFileUsageDTO[ret.size()]));
	}

	public LogFileUsageDTO[] getLogFileUsageDTOs() {
		// With the Hibernate access class, this returns only the loadArcLogFiles rows (fileID -1),
		// not every log file.
		List<LogFileUsageDTO> ret = dataFileUsageAccess.getArcLogFileUsageDTOs();
		return ret.toArray((new LogFileUsageDTO[ret.size()]));
	}

	public void setDataFileUsageAccess(DataFileUsageAccess dataFileUsageAccess) {
		this.dataFileUsageAccess = dataFileUsageAccess;
	}
}
