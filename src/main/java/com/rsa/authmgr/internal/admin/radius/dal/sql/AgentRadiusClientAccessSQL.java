/*
 * Looks up associations between agents and RADIUS clients, stored as AgentRadiusClientAssocHBM
 * records, in either direction by matching one GUID's id. Each single lookup returns the first
 * match and throws DataNotFoundException with the key RADIUS_CLIENT_AGENT_ASSOCIATION_NOT_FOUND
 * when nothing matches, while the list method returns every association.
 */
package com.rsa.authmgr.internal.admin.radius.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.radius.dal.AgentRadiusClientAccess;
import com.rsa.authmgr.internal.admin.radius.dal.AgentRadiusClientAssocHBM;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.util.List;

public class AgentRadiusClientAccessSQL extends DataObjectAccessSql<AgentRadiusClientAssocHBM> implements AgentRadiusClientAccess {

	public AgentRadiusClientAccessSQL() {
		super(AgentRadiusClientAssocHBM.class);
	}

	@Override
	public AgentRadiusClientAssocHBM getAssociatedAgent(
			GUID p_radiuClientGUID) throws DataNotFoundException {

		AgentRadiusClientAssocHBM lookedUp = null;
		// The filter matches on the GUID's id, so a null argument throws NullPointerException at
		// getId before any search runs.
		Filter agentFileter = Filter.equal("radiusClientGuid", p_radiuClientGUID.getId());
		List<AgentRadiusClientAssocHBM> list = (List<AgentRadiusClientAssocHBM>)super.search(agentFileter);
		if(list!=null && !list.isEmpty())
		{
			lookedUp = list.get(0);
			return lookedUp;
		}
        throw new DataNotFoundException("No RADIUS client -> Agent association found" , "RADIUS_CLIENT_AGENT_ASSOCIATION_NOT_FOUND");
	}

	@Override
	public AgentRadiusClientAssocHBM getAssociatedRadiusClient(
			GUID p_agentGuid) throws DataNotFoundException {

		AgentRadiusClientAssocHBM lookedUp = null;
		// Works like getAssociatedAgent but is keyed on agentGuid; both directions use the same
		// not-found message and key.
		Filter agentFileter = Filter.equal("agentGuid", p_agentGuid.getId());
		List<AgentRadiusClientAssocHBM> list = (List<AgentRadiusClientAssocHBM>)super.search(agentFileter);
		if(list != null && !list.isEmpty()) {
			lookedUp = list.get(0);
			return lookedUp;
		}
        throw new DataNotFoundException("No RADIUS client -> Agent association found" , "RADIUS_CLIENT_AGENT_ASSOCIATION_NOT_FOUND");
	}

	@Override
	public List<AgentRadiusClientAssocHBM> getAllRadiusClientAgentAssoc() {
		return (List<AgentRadiusClientAssocHBM>)super.search(Filter.empty());
	}

}
