/*
 * Privileged action that reads one deployment property: run asks the configuration service from
 * AgentConfigPolicyUtil for that property under the deployment id and returns the entry stored
 * under the same key.
 */
package com.rsa.authmgr.internal.admin.configmgt;

import com.rsa.ims.common.IMSGUID;

import java.security.PrivilegedExceptionAction;

class AgentConfigPolicyUtilClosure2 implements PrivilegedExceptionAction<Object> {

	private final String property;
	final AgentConfigPolicyUtil util;

	AgentConfigPolicyUtilClosure2(AgentConfigPolicyUtil util, String property) {
		this.util = util;
		this.property = property;
	}

	public Object run() throws Exception {
		return util.getConfigurationService()
				.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), property)
				.get(property);
	}
}
