/*
 * Declares read operations that return data-file and log-file usage records as arrays.
 */
package com.rsa.ims.database;

import com.rsa.ims.database.data.DataFileUsageDTO;
import com.rsa.ims.database.data.LogFileUsageDTO;

public interface DatabaseMonitorService {
	public DataFileUsageDTO[] getDataFileUsageDTOs();
	public LogFileUsageDTO[] getLogFileUsageDTOs();
}
