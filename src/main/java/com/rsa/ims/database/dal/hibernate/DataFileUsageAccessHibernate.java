/*
 * Answers DataFileUsageAccess by running named queries declared on the two DTO entities through
 * the inherited findByNamedQuery. It passes null as the parameter argument because neither query
 * has a '?' placeholder.
 */
package com.rsa.ims.database.dal.hibernate;

import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.dal.impl.GenericHibernateDao;
import com.rsa.ims.database.dal.DataFileUsageAccess;
import com.rsa.ims.database.data.DataFileUsageDTO;
import com.rsa.ims.database.data.LogFileUsageDTO;

import java.util.List;

public class DataFileUsageAccessHibernate extends GenericHibernateDao implements DataFileUsageAccess {

	public List<DataFileUsageDTO> getAllDataFileUsageDTOs() throws UnexpectedDataStoreException {
		// loadAllNonSysFiles keeps only rows whose isSystemFile equals 'F', sorted by display
		// name.
		return findByNamedQuery("loadAllNonSysFiles", null);
	}

	public List<LogFileUsageDTO> getArcLogFileUsageDTOs() throws UnexpectedDataStoreException {
		// loadArcLogFiles keeps only log rows whose fileID equals -1, sorted by display name.
		return findByNamedQuery("loadArcLogFiles", null);
	}
}
