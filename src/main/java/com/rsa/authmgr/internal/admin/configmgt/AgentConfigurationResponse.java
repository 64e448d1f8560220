/*
 * Serializable reply to an agent configuration request. It holds the policy's name, id and last
 * update time, the server connections, and address, port and timeout settings for the
 * configuration, message key and authentication services, plus a trusted root certificate. Every
 * member is a plain getter or setter, so the field defaults apply until a setter runs.
 */
package com.rsa.authmgr.internal.admin.configmgt;

import com.rsa.common.GUID;

import java.io.Serializable;
import java.util.Date;

public class AgentConfigurationResponse implements Serializable {

	private static final long serialVersionUID = 5716895129899415611L;
	/**
	 * Defaults to UPDATE_NOT_REQUIRED, so a response whose status is never set reports that no
	 * update is needed.
	 */
	private String status = "UPDATE_NOT_REQUIRED";
	private String name;
	private GUID configId;
	private Date lastUpdatedOn;
	/**
	 * The array is stored and returned as given, without copying, so later changes to it by either
	 * side show through.
	 */
	private AgentConfigPolicyServerInfo[] connections;
	/**
	 * Each of the three service ports starts at 5500 and each service URL starts at null, so a
	 * service that is never filled in reports port 5500 with no URL.
	 */
	private int configServicePort = 5500;
	private String configServiceUrl = null;
	private int msgKeyServicePort = 5500;
	private String msgKeyServiceUrl = null;
	private int authnServicePort = 5500;
	private String authnServiceUrl = null;
	/**
	 * Null until set, so callers must allow for a response with no certificate.
	 */
	private String trustedRootCertificate = null;
	/**
	 * Both timeouts start at 0, while AgentConfigPolicy starts its timeouts at 60, so a response
	 * that never copies them from the policy carries 0.
	 */
	private long readTimeout = 0L;
	private long connectionTimeout = 0L;

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String configStatus) {
		this.status = configStatus;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setConfigId(GUID configId) {
		this.configId = configId;
	}

	public GUID getConfigId() {
		return this.configId;
	}

	public void setLastUpdatedOn(Date lastUpdatedDate) {
		this.lastUpdatedOn = lastUpdatedDate;
	}

	public Date getLastUpdatedOn() {
		return this.lastUpdatedOn;
	}

	public void setConnections(AgentConfigPolicyServerInfo[] connections) {
		this.connections = connections;
	}

	public AgentConfigPolicyServerInfo[] getConnections() {
		return this.connections;
	}

	public void setConfigServiceUrl(String configServiceUrl) {
		this.configServiceUrl = configServiceUrl;
	}

	public String getConfigServiceUrl() {
		return this.configServiceUrl;
	}

	public void setConfigServicePort(int configServicePort) {
		this.configServicePort = configServicePort;
	}

	public int getConfigServicePort() {
		return this.configServicePort;
	}

	public void setMsgKeyServiceUrl(String msgKeyServiceUrl) {
		this.msgKeyServiceUrl = msgKeyServiceUrl;
	}

	public String getMsgKeyServiceUrl() {
		return this.msgKeyServiceUrl;
	}

	public void setMsgKeyServicePort(int msgKeyServicePort) {
		this.msgKeyServicePort = msgKeyServicePort;
	}

	public int getMsgKeyServicePort() {
		return this.msgKeyServicePort;
	}

	public void setAuthnServiceUrl(String authnServiceUrl) {
		this.authnServiceUrl = authnServiceUrl;
	}

	public String getAuthnServiceUrl() {
		return this.authnServiceUrl;
	}

	public void setAuthnServicePort(int authnServicePort) {
		this.authnServicePort = authnServicePort;
	}

	public int getAuthnServicePort() {
		return this.authnServicePort;
	}

	public void setTrustedRootCertificate(String trustedRootCertificate) {
		this.trustedRootCertificate = trustedRootCertificate;
	}

	public String getTrustedRootCertificate() {
		return this.trustedRootCertificate;
	}

	public void setReadTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
	}

	public long getReadTimeout() {
		return this.readTimeout;
	}

	public void setConnectionTimeout(long connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public long getConnectionTimeout() {
		return this.connectionTimeout;
	}
}
