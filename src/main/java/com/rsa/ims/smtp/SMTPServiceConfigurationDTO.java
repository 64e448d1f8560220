/*
 * Serializable holder for two results of an SMTP configuration lookup: whether the service is
 * configured and a host name GUID string, both set and read through plain accessors.
 */
package com.rsa.ims.smtp;

import java.io.Serializable;

public class SMTPServiceConfigurationDTO implements Serializable {

	private static final long serialVersionUID = -3785996749084140210L;
	private boolean configured;
	private String hostNameGuid;

	public boolean isConfigured() {
		return configured;
	}

	public void setConfigured(boolean configured) {
		this.configured = configured;
	}

	public String gethostNameGuid() {
		return hostNameGuid;
	}

	public void sethostNameGuid(String hostNameGuid) {
		this.hostNameGuid = hostNameGuid;
	}
}
