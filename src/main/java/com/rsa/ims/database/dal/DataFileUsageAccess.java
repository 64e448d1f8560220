/*
 * Data-access contract that returns data-file and log-file usage records as lists; both methods
 * declare UnexpectedDataStoreException.
 */
package com.rsa.ims.database.dal;

import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.database.data.DataFileUsageDTO;
import com.rsa.ims.database.data.LogFileUsageDTO;

import java.util.List;

public interface DataFileUsageAccess {
	public List<DataFileUsageDTO> getAllDataFileUsageDTOs() throws UnexpectedDataStoreException;
	/**
	 * Interface methods are implicitly public, so this has the same visibility as the method
	 * above.
	 */
	List<LogFileUsageDTO> getArcLogFileUsageDTOs() throws UnexpectedDataStoreException;
}
