/*
 * Publishes one SNMP table row per cache manager, filling each column from a CacheMonitor wrapped
 * around that manager. setCaches() must run before init(), which builds the monitors and rows
 * once; later init() calls do nothing because cacheMonitors is then non-null. Column getters map a
 * row entry to its monitor through the entry's integer index and convert raw counts into SNMP
 * counter or gauge types.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpCounter32;
import com.ireasoning.protocol.snmp.SnmpGauge32;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.instrumentation.ImsOidTree;
import com.rsa.ims.instrumentation.monitor.CacheMonitor;

import java.util.HashMap;
import java.util.Map;

public class CacheTable extends Table implements CacheTableMBean
{

	private Map<Integer, CacheMonitor> cacheMonitors;
	private Map<String, IMSCacheManager> caches;

	/**
	 * Constructor
	 *
	 * @param tree
	 */
	public CacheTable(ImsOidTree tree)
	{
		// No update interval is passed and no update override exists here, so the row set comes
		// only from init().
		super(tree.getRootNode(), ImsOidTree.CACHE_TABLE);
	}

	public void setCaches(Map<String, IMSCacheManager> caches)
	{
		this.caches = caches;
	}

	public void init()
	{
		// Create cacheMonitors for each cache Manager. Add a row for each one
		if (cacheMonitors == null)
		{
			cacheMonitors = new HashMap<Integer, CacheMonitor>();

			for (String s : caches.keySet())
			{
				// Establish a cache monitor for this
				// cache
				IMSCacheManager manager = caches.get(s);
				CacheMonitor cm = new CacheMonitor();
				cm.setCacheManager(manager);

				// The monitor is keyed by nextIndex read before newEntryInstance() runs, so the
				// getters' lookup works only if the new entry takes that same index; with three
				// caches and nextIndex starting at 0, the keys are 0, 1 and 2.
				cacheMonitors.put(new Integer(nextIndex), cm);

				addRow(newEntryInstance());
			}

		}

	}

	@Override
	public String getCacheName(SnmpTableEntry entry)
	{
		// Every getter below repeats this index-to-monitor lookup; an index with no monitor yields
		// null and a NullPointerException on the next call.
		int index = ((DummySnmpTableEntry)entry).getIndex();
		CacheMonitor cm = cacheMonitors.get(new Integer(index));
		
		return cm.getName();
	}

	@Override
	public int getCacheCapacity(SnmpTableEntry entry)
	{
		int index = ((DummySnmpTableEntry)entry).getIndex();
		CacheMonitor cm = cacheMonitors.get(new Integer(index));
		
		return cm.getCapacity();
	}

	@Override
	public int getCacheSize(SnmpTableEntry entry)
	{
		int index = ((DummySnmpTableEntry)entry).getIndex();
		CacheMonitor cm = cacheMonitors.get(new Integer(index));
		
		return cm.getSize();
	}

	@Override
	public SnmpGauge32 getCacheHitRate(SnmpTableEntry entry)
	{
		int index = ((DummySnmpTableEntry)entry).getIndex();
		CacheMonitor cm = cacheMonitors.get(new Integer(index));
		
		// Hit rate and flush frequency go out as gauges, while the flush count below goes out as a
		// counter.
		return new SnmpGauge32(cm.getHitRate());
	}

	@Override
	public SnmpCounter32 getCacheFlushCount(SnmpTableEntry entry)
	{
		int index = ((DummySnmpTableEntry)entry).getIndex();
		CacheMonitor cm = cacheMonitors.get(new Integer(index));
		
		return new SnmpCounter32(cm.getFlushCount());
	}

	@Override
	public SnmpGauge32 getCacheFlushFrequency(SnmpTableEntry entry)
	{
		int index = ((DummySnmpTableEntry)entry).getIndex();
		CacheMonitor cm = cacheMonitors.get(new Integer(index));
		
		return new SnmpGauge32(cm.getFlushFrequency());
	}

}
