package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;

/**
 * This class is an opaque SnmpTableEntry which stores our keys into the table
 */
public class DummySnmpTableEntry extends SnmpTableEntry
{
	// fields ================================================================

	/**
	 * Default Serial UID
	 */
	private static final long serialVersionUID = 7314777881405317211L;

	// the table index

	private int index;

	// the string stored as a lookup key

	private String key;

	/**
	 * Constructor
	 *
	 * @param table SnmpTable
	 * @param element int
	 */
	public DummySnmpTableEntry(SnmpTable table, int element)
	{
		this(table, element, null);
	}

	/**
	 * Constructor
	 *
	 * @param table
	 * @param index
	 * @param key
	 */
	public DummySnmpTableEntry(SnmpTable table, int index, String key)
	{
		super(table);
		this.index = index;
		this.key = key;
		// The suffix is the row index, so the row's OID is the column OID followed by that index.
		_suffix = "." + SnmpTableEntry.getIndexString("" + index, false);
	}

	/**
	 * The suffix to add to the OID is simply the slot index.
	 *
	 * @return String
	 */
	public String getIndexSuffix()
	{
		return _suffix;
	}

	// set() is used for an editable string value, so ignore calls to it

	public void set(int column, SnmpDataType value)
	{
	}

	// index accessor method
	
	public int getIndex()
	{
		return index;
	}

	// key accessor method
	
	public String getKey()
	{
		return key;
	}
}
