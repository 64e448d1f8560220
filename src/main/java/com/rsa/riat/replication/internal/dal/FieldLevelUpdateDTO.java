package com.rsa.riat.replication.internal.dal;

import com.rsa.common.GUID;

import java.io.Serializable;

/**
 * Data transfer object for field level update records. Will be used for persisting
 * a tuple (entity id, field key).
 */
public class FieldLevelUpdateDTO implements Serializable {
	/**
	 * The serialization version id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The id of the entity.
	 */
	private GUID guid;

	/**
	 * The field key.
	 */
	private String fieldKey;

	/**
	 * The last time stamp of any modification which happened to this entity
	 * on this node.
	 */
	private long timeStamp;

	/**
	 * Constructor for the field level update data.
	 * @param guid The entity id which received an update.
	 * @param fieldKey The type of update.
	 * @param timeStamp The time at which update was received.
	 */
	public FieldLevelUpdateDTO(GUID guid, String fieldKey, long timeStamp) {
		// The guid and fieldKey pair identifies the record; none of the values are checked, so
		// null or negative values are stored as given.
		super();
		this.fieldKey = fieldKey;
		this.guid = guid;
		// Kept as a long so that the times of two updates to the same field can be compared.
		this.timeStamp = timeStamp;
	}

	/**
	 * @return the guid
	 */
	public GUID getGuid() {
		return guid;
	}

	/**
	 * @param guid the guid to set
	 */
	public void setGuid(GUID guid) {
		this.guid = guid;
	}

	/**
	 * @return the timeStamp
	 */
	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @param timeStamp the timeStamp to set
	 */
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * @return the fieldKey
	 */
	public String getFieldKey() {
		return fieldKey;
	}

	/**
	 * @param fieldKey the fieldKey to set
	 */
	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}
}
