/*
 * Builds the agent and user detail objects that audit logging takes; each factory returns null for
 * a null input and otherwise copies fields from the agent or principal, tagging agents with the
 * ACE agent type.
 */
package com.rsa.authmgr.internal.admin.common;

import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.common.AMAgentTypes;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.auditsys.AgentDetails;
import com.rsa.ims.logging.auditsys.UserDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleAgentDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;

public final class AuditLogHelper {

    /**
     * Shared static switch, read by LogArguments.getPrincipalArgs to pick which arguments it
     * writes.
     */
    public static boolean enabled;
    
    private AuditLogHelper() {    
        super();
    }

	public static AgentDetails getAgentDetails(Agent agent, String hostIP) {
	    if (agent == null) {
	        return null;
	    }
	    return new SimpleAgentDetails(
	        agent.getId().getId(), 
	        agent.getSecurityDomainId(),
	        hostIP, 
	        agent.getName(), 
	        AMAgentTypes.ACE_AGENT.getType());
	}

	/**
	 * Unlike the overload above, takes the address from the agent's host record instead of from
	 * the caller.
	 */
	public static AgentDetails getAgentDetails(Agent agent) {
	    if (agent == null) {
	        return null;
	    }
	    return new SimpleAgentDetails(
	        agent.getId().getId(), 
	        agent.getSecurityDomainId(),
	        agent.getHost().getPrimaryIpAddress(), 
	        agent.getName(), 
	        AMAgentTypes.ACE_AGENT.getType());
	}

	public static UserDetails getUserDetails(Principal principal) {
	    if (principal == null) {
	        return null;
	    }
	    // The first argument is always passed as null; the rest come straight from the principal.
	    return new SimpleUserDetails(
                null,
                principal.getGuid(),
                principal.getSecurityDomain(),
                principal.getIdentitySource(),
                principal.getUserID(),
                principal.getFirstName(),
                principal.getLastName());
    }
	
    
}
