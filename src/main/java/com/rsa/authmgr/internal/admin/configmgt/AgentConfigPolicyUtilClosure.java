/*
 * Privileged action that writes one configuration property for the deployment through the
 * configuration service obtained from AgentConfigPolicyUtil. run builds a change map from the
 * given values and passes it to setConfiguration under the deployment id, then returns Boolean
 * false. It also reads and writes static flags declared on AgentConfiguration and Token.
 */
package com.rsa.authmgr.internal.admin.configmgt;

import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.ims.common.IMSGUID;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

class AgentConfigPolicyUtilClosure implements PrivilegedExceptionAction<Object> {
    final AgentConfigPolicyUtil util;
    private final Object[] values;
    private final String property;

    AgentConfigPolicyUtilClosure(AgentConfigPolicyUtil util, Object[] values, String property) {
        this.util = util;
        this.values = values;
        this.property = property;
    }

    public Object run() throws Exception {
    	boolean active = AgentConfiguration.active;
        try {
            Boolean isCreate = new Boolean(false);
            Map cfgChangeSet = new HashMap();
            // Every value is put under the same property key, so only the last array element
            // survives. For example, values {a, b, c} leave the map as {property=c}. A null array,
            // or a set AgentConfiguration.active flag, sends an empty map.
            if (!active && this.values != null) {
                Object[] valueArray = this.values;
                int length = valueArray.length;
                int index = 0;

                while (index < length) {
                    Object val = valueArray[index];
                    cfgChangeSet.put(this.property, val);
                    index++;
                }
            }

            // The write happens whether or not the map is empty, and any exception from the
            // service propagates to the caller of run.
            this.util.getConfigurationService().setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), cfgChangeSet);
            if (Token.active) {
            	active = !active;
            	AgentConfiguration.active = active;
            }
            
            return isCreate;
        } catch (Exception e) {
            throw e;
        }
    }
}
