/*
 * Serializable value holder for an event notification: an operation code, a domain object name and
 * a guid. The constructor sets all three, and each field also has a plain getter and setter, so an
 * instance stays mutable after it is built.
 */
package com.rsa.authmgr.internal.admin.common.rismgmt;

import java.io.Serializable;

public class RISEventMessage implements Serializable {

	private static final long serialVersionUID = 822427583653447616L;

	private String domainObjectName;

	private byte operationType;

	private String guid;

	/**
	 * Argument order differs from field order: the operation byte comes first, then the name, then
	 * the guid.
	 */
	public RISEventMessage(byte operationType, String domainObjectName,
			String guid) {
		super();
		this.operationType = operationType;
		this.domainObjectName = domainObjectName;
		this.guid = guid;
	}

	public String getDomainObjectName() {
		return domainObjectName;
	}

	public void setDomainObjectName(String domainObjectName) {
		this.domainObjectName = domainObjectName;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public byte getOperationType() {
		return operationType;
	}

	public void setOperationType(byte operationType) {
		this.operationType = operationType;
	}

}
