package com.rsa.ims.logging.auditsys.simple;

import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.AgentDetails;

/**
 * Flat agent record, filled field by field (e.g. from a stored audit row).
 */
public class SimpleAgentDetails implements AgentDetails {
	public String id;
	public String name;
	public String securityDomainId;
	public String address;
	public int type;

	/**
	 * Leaves the strings null and type 0 until the public fields are set.
	 */
	public SimpleAgentDetails() {
	}

	// A null security domain GUID gives a null id; strings are stored unchanged.
	public SimpleAgentDetails(String agentId, GUID secDomain, String agentAddress, String agentName, int agentType) {
		this.id = agentId;
		// Only the GUID's id string is kept, never the GUID itself.
		this.securityDomainId = (secDomain != null) ? secDomain.getId() : null;
		this.address = agentAddress;
		this.name = agentName;
		this.type = agentType;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSecurityDomainId() {
		return securityDomainId;
	}

	public String getAddress() {
		return address;
	}

	public int getType() {
		return type;
	}

	public String toString() {
		// Only name is quoted; the other fields print bare, null ones as "null".
		return "AgentDetails{" +
				"id=" + id +
				", name='" + name + '\'' +
				", securityDomainId=" + securityDomainId +
				", address=" + address +
				", type=" + type +
				'}';
	}
}
