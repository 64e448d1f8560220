/*
 * Exports one table row per database data file followed by one per log file, refreshed on the
 * inherited interval. Each refresh clears the rows, fetches both usage arrays under system
 * privileges, and adds rows for the data files first, then the log files. Every column getter uses
 * the entry index to choose which array to read and at which position.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.rsa.ims.database.DatabaseMonitorService;
import com.rsa.ims.database.data.DataFileUsageDTO;
import com.rsa.ims.database.data.LogFileUsageDTO;
import com.rsa.ims.instrumentation.ImsOidTree;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;

/**
 * This class implements an SnmpTable and provides usage information for each
 * database data file and log file.
 */
public class DataFileUsageTable extends Table implements DataFileUsageTableMBean
{
    private DatabaseMonitorService databaseMonitorService;
    /**
     * Both arrays are replaced on each refresh and together define the row layout: data files take
     * indexes 0 to length minus one, and log files follow.
     */
    private DataFileUsageDTO[] dataFileUsages;
    private LogFileUsageDTO[] logFileUsages;
    

    /**
     * Constructor
     * 
     * @param tree
     */
    public DataFileUsageTable(ImsOidTree tree, int updateInterval)
    {
        super(tree.getRootNode(), ImsOidTree.DATAFILEUSAGE_TABLE, updateInterval);
    }

    public void setDatabaseMonitorService(DatabaseMonitorService databaseMonitorService)
    {
        this.databaseMonitorService = databaseMonitorService;
    }

    public void init()
    {
        // Fills the rows at once before the periodic refresh starts; setDatabaseMonitorService()
        // must have been called first.
        update(null, null);
        setUpdateInterval(interval);
    }

    @Override
    public void update(SnmpPdu pdu, SnmpOID oid)
    {
        super.update();

        // Delete all current entries
        deleteAllRows();
        // Reset so the first data file is row 0, which the index arithmetic in isLogFile() and
        // getLogFileUsage() relies on.
        nextIndex = 0;

        SecurityContext.doAsSystem(new PrivilegedAction<Object>() {
            public Object run()
            {
                dataFileUsages = databaseMonitorService.getDataFileUsageDTOs();
                logFileUsages = databaseMonitorService.getLogFileUsageDTOs();
                return null;
            }
        });

        // A null array contributes no rows. Rows are added after the privileged block returns,
        // with both arrays already assigned.
        for (int k = 0; dataFileUsages != null && k < dataFileUsages.length; k++)
        {
            addRow(newEntryInstance());
        }
        
        for (int k = 0; logFileUsages != null && k < logFileUsages.length; k++)
        {
            addRow(newEntryInstance());
        }

    }

    public String getDataFileId(SnmpTableEntry entry)
    {
    	if (isLogFile(entry))
    		return getLogFileUsage(entry).getGuid().getId();
    		
    	return getDataFileUsage(entry).getGuid().getId();
    }

    public String getDataFileName(SnmpTableEntry entry)
    {
    	if (isLogFile(entry))
    		return getLogFileUsage(entry).getDisplayName();
		
		return getDataFileUsage(entry).getDisplayName();
    }

    public String getDataFileLocation(SnmpTableEntry entry)
    {
    	if (isLogFile(entry))
    		return getLogFileUsage(entry).getFileLocation();
    		
    	return getDataFileUsage(entry).getFileLocation();
    }

    public int getUsedSpace(SnmpTableEntry entry)
    {
    	if (isLogFile(entry))
    		return getLogFileUsage(entry).getUsedSpace();
    		
    	return getDataFileUsage(entry).getUsedSpace();
    }

    public int getMaxSpace(SnmpTableEntry entry)
    {
    	if (isLogFile(entry))
    		return getLogFileUsage(entry).getMaxSpace();
    		
    	return getDataFileUsage(entry).getMaxSpace();
    }

    private boolean isLogFile(SnmpTableEntry entry)
    {
    	// An index past the last data file slot belongs to a log file; with three data files,
    	// indexes 0 to 2 are data files and index 3 onward are log files.
    	if (((DummySnmpTableEntry) entry).getIndex() > (dataFileUsages.length - 1))
    		return true;
    	
    	return false;
    }
    
    private DataFileUsageDTO getDataFileUsage(SnmpTableEntry entry)
    {
    	return dataFileUsages[((DummySnmpTableEntry) entry).getIndex()];
    }
    
    private LogFileUsageDTO getLogFileUsage(SnmpTableEntry entry)
    {
    	// Subtracts the data file count to get the log array position; with three data files, row
    	// 4 reads logFileUsages[1].
    	return logFileUsages[((DummySnmpTableEntry) entry).getIndex() - dataFileUsages.length];
    }
    
}
