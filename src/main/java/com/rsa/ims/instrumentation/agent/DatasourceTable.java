/*
 * Exports one table row per connection source wrapped around a DataSourceMonitor, showing request
 * counts, response times and connection counts. init() runs once, after setConnectionManager(),
 * scanning the manager's named data sources and then its named context factories; each that yields
 * a monitor is stored under its name and gets a row keyed by that name. Column getters find the
 * monitor by the entry's key rather than its index, and wrap the monitor's numbers in SNMP counter
 * or gauge types.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpCounter32;
import com.ireasoning.protocol.snmp.SnmpGauge32;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.connectionpool.manager.ConnectionManagerUtils;
import com.rsa.ims.instrumentation.ImsOidTree;
import com.rsa.ims.instrumentation.monitor.DataSourceMonitor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

public class DatasourceTable extends Table implements DatasourceTableMBean
{

    private ConnectionManager connectionManager;
    /**
     * Keyed by data source or context factory name, the same string each row carries as its entry
     * key.
     */
    private Map<String, DataSourceMonitor> dataSourceMonitors;

    /**
     * Constructor
     * 
     * @param tree
     */
    public DatasourceTable(ImsOidTree tree)
    {
        // No update interval is passed and no update override exists, so rows come only from
        // init().
        super(tree.getRootNode(), ImsOidTree.DATASOURCE_TABLE);
    }

    public void setConnectionManager(ConnectionManager connectionManager)
    {
        this.connectionManager = connectionManager;
    }

    public void init()
    {
        // The null guard makes repeated init() calls no-ops once the map exists.
        if (dataSourceMonitors == null)
        {
            dataSourceMonitors = new HashMap<String, DataSourceMonitor>();

            // Find all DataSources that use DataSourceMonitor
            Iterator<String> i = connectionManager.getDataSources().iterator();

            while (i.hasNext())
            {
                // Check each DataSource for DataSourceMonitor targets
                String name = i.next();

                DataSource dataSource = connectionManager.getDataSource(name);

                // A null result means no monitor target was found, and such a source gets no row.
                DataSourceMonitor dm = ConnectionManagerUtils.findTargetDataSource(
                                                DataSourceMonitor.class,
                                                dataSource);

                if (dm != null)
                {
                    dataSourceMonitors.put(name, dm);
                    addRow(newEntryInstance(name));
                }

            }

            // Find all InitialContextFactories that use DataSourceMonitor
            Iterator<String> j = connectionManager.getContextFactories().iterator();

            while (j.hasNext())
            {
                // Check each InitialContextFactory for DataSourceMonitor targets
                String name = j.next();

                InitialContextFactory factory = connectionManager.getContextFactory(name);

                // The same check runs for context factories, scanned after all data sources, so
                // their rows follow the data source rows.
                DataSourceMonitor dm = ConnectionManagerUtils.findTargetContextFactory(
                                DataSourceMonitor.class,
                                factory);

                if (dm != null)
                {
                    dataSourceMonitors.put(name, dm);
                    addRow(newEntryInstance(name));
                }
            }
        }
    }

    public SnmpTableEntry newEntryInstance(String key)
    {
        // Post-increment gives the first row index 0, the next 1, and so on; the index becomes the
        // entry's OID suffix while the key carries the name used for lookups.
        return new DummySnmpTableEntry(this, nextIndex++, key);
    }

    @Override
    public String getDatasourceName(SnmpTableEntry entry)
    {
        return ((DummySnmpTableEntry) entry).getKey();
    }

    @Override
    public SnmpCounter32 getDatasourceTotalRequests(SnmpTableEntry entry)
    {
        DummySnmpTableEntry e = (DummySnmpTableEntry) entry;
        // An entry key missing from the map would give a null monitor and a NullPointerException
        // here and in the getters below.
        DataSourceMonitor dm = dataSourceMonitors.get(e.getKey());

        return new SnmpCounter32(dm.getTotalRequests());
    }

    @Override
    public SnmpGauge32 getDatasourceRequestsPerSecond(SnmpTableEntry entry)
    {
        DummySnmpTableEntry e = (DummySnmpTableEntry) entry;
        DataSourceMonitor dm = dataSourceMonitors.get(e.getKey());

        // If the monitor returns a fractional rate, the cast truncates it; 12.9 requests per
        // second would report as 12.
        return new SnmpGauge32((int) dm.getRequestsPerSecond());
    }

    @Override
    public SnmpGauge32 getDatasourceMinResponseTime(SnmpTableEntry entry)
    {
        DummySnmpTableEntry e = (DummySnmpTableEntry) entry;
        DataSourceMonitor dm = dataSourceMonitors.get(e.getKey());

        return new SnmpGauge32(dm.getMinResponseTime());
    }

    @Override
    public SnmpGauge32 getDatasourceAvgResponseTime(SnmpTableEntry entry)
    {
        DummySnmpTableEntry e = (DummySnmpTableEntry) entry;
        DataSourceMonitor dm = dataSourceMonitors.get(e.getKey());

        return new SnmpGauge32(dm.getAvgResponseTime());
    }

    @Override
    public SnmpGauge32 getDatasourceMaxResponseTime(SnmpTableEntry entry)
    {
        DummySnmpTableEntry e = (DummySnmpTableEntry) entry;
        DataSourceMonitor dm = dataSourceMonitors.get(e.getKey());

        return new SnmpGauge32(dm.getMaxResponseTime());
    }

    @Override
    public SnmpGauge32 getDatasourceActiveConnections(SnmpTableEntry entry)
    {
        DummySnmpTableEntry e = (DummySnmpTableEntry) entry;
        DataSourceMonitor dm = dataSourceMonitors.get(e.getKey());

        return new SnmpGauge32(dm.getActiveConnections());
    }

    @Override
    public SnmpGauge32 getDatasourceFailedRequests(SnmpTableEntry entry)
    {
        DummySnmpTableEntry e = (DummySnmpTableEntry) entry;
        DataSourceMonitor dm = dataSourceMonitors.get(e.getKey());

        return new SnmpGauge32(dm.getFailedRequests());
    }

}
