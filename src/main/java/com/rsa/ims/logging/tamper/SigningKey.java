package com.rsa.ims.logging.tamper;

import com.rsa.common.GUID;
import com.rsa.ims.logging.LogType;

/**
 * Describes the serial range a key signed; a fresh key has an empty range until entries are
 * logged.
 */
public final class SigningKey
{
	private GUID guid;				// Signing Key identifier.
	private LogType type;			// Log type.
	private long startSerial;		// Starting serial number for this signing key.
	private long endSerial;			// Ending serial number for this signing key.
	private byte[] seedData;		// Seed data to start the signing process.
	private String nodeIp;			// IP address of this node.
	private GUID instanceId;		// Instance id of this node.
	private long startTime;			// Start time when the key starts being used to log data.
	private byte[] lastKey;			// Previous key.

	/**
	 * No-argument form leaves every field null or zero; toString then fails until guid and
	 * instanceId are set.
	 */
	public SigningKey()
	{}

	public SigningKey(LogType type, long startTime, long startSerial, byte[] seedData, String nodeIp, GUID instanceId)
	{
		this.type = type;
		this.startTime = startTime;
		this.startSerial = startSerial;
		// endSerial starts one below startSerial so the range holds no entries; starting at 100
		// gives end 99.
		this.endSerial = startSerial - 1L;
		this.seedData = seedData;
		this.nodeIp = nodeIp;
		this.instanceId = instanceId;
	}

	public byte[] getLastKey()
	{
		return lastKey;
	}

	public void setLastKey(byte[] lastKey)
	{
		this.lastKey = lastKey;
	}

	public LogType getType()
	{
		return type;
	}

	public void setType(LogType type)
	{
		this.type = type;
	}

	public GUID getGuid()
	{
		return guid;
	}

	public void setGuid(GUID guid)
	{
		this.guid = guid;
	}

	public String getNodeIp()
	{
		return nodeIp;
	}

	public void setNodeIp(String nodeIp)
	{
		this.nodeIp = nodeIp;
	}

	public GUID getInstanceId()
	{
		return instanceId;
	}

	public void setInstanceId(GUID instanceId)
	{
		this.instanceId = instanceId;
	}

	public byte[] getSeedData()
	{
		return seedData;
	}

	public void setSeedData(byte[] seedData)
	{
		this.seedData = seedData;
	}

	public long getStartSerial()
	{
		return startSerial;
	}

	public void setStartSerial(long startSerial)
	{
		this.startSerial = startSerial;
	}

	public long getEndSerial()
	{
		return endSerial;
	}

	public void setEndSerial(long endSerial)
	{
		this.endSerial = endSerial;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	@Override
	public String toString()
	{
		// Throws NullPointerException when guid or instanceId is null, as with the no-argument
		// constructor.
		return "SigningKey {guid: " + guid.getTypedGuid() + ", type: " + type + ", start serial: " + startSerial + ", end serial: "
				+ endSerial + ", node IP: " + nodeIp + ", instance: " + instanceId.getTypedGuid() + ", start time: " + startTime + "}";
	}
}
