/*
 * Declares the columns of the cache table as per-row getters: each receives the row's table entry
 * and returns name, capacity and size as plain values, hit rate and flush frequency as gauges, and
 * flush count as a counter.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpCounter32;
import com.ireasoning.protocol.snmp.SnmpGauge32;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpTableMBean;

public interface CacheTableMBean extends SnmpTableMBean
{

	public String getCacheName(SnmpTableEntry entry);

	public int    getCacheCapacity(SnmpTableEntry entry);

	public int    getCacheSize(SnmpTableEntry entry);

	public SnmpGauge32 getCacheHitRate(SnmpTableEntry entry);

	public SnmpCounter32 getCacheFlushCount(SnmpTableEntry entry);

	public SnmpGauge32 getCacheFlushFrequency(SnmpTableEntry entry);
}
