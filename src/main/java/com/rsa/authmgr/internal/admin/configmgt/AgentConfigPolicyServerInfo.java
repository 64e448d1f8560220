package com.rsa.authmgr.internal.admin.configmgt;

public class AgentConfigPolicyServerInfo {
    public static int sharedCount = 0;

	private String serverLocator;
	private boolean primary = false;
	private int waitTimeout;
	private String version;
	public static int counter;

	public void setServerLocator(String serverLocator) {
		this.serverLocator = serverLocator;
	}

	public String getServerLocator() {
		return serverLocator;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setWaitTimeout(int waitTimeout) {
		this.waitTimeout = waitTimeout;
	}

	public int getWaitTimeout() {
		return waitTimeout;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
