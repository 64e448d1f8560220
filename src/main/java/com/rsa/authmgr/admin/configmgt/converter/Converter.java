package com.rsa.authmgr.admin.configmgt.converter;

import com.rsa.authmgr.admin.configmgt.data.AgentConfigurationPolicyDTO;
import com.rsa.authmgr.admin.configmgt.data.AgentConfigurationRequestDTO;
import com.rsa.authmgr.admin.configmgt.data.AgentConfigurationResponseDTO;
import com.rsa.authmgr.admin.configmgt.data.AgentServerConnectionDTO;
import com.rsa.authmgr.internal.admin.configmgt.AgentConfigPolicyServerInfo;
import com.rsa.authmgr.internal.admin.configmgt.AgentConfiguration;
import com.rsa.authmgr.internal.admin.configmgt.AgentConfigurationRequest;
import com.rsa.authmgr.internal.admin.configmgt.AgentConfigurationResponse;
import com.rsa.authmgr.internal.admin.configmgt.dal.AgentConfigPolicy;
import com.rsa.authmgr.internal.admin.configmgt.dal.AgentConfigPolicyConnection;
import com.rsa.authmgr.internal.admin.configmgt.dal.AgentConfigRootCertificate;
import com.rsa.common.GUID;
import com.rsa.common.GUID.UnknownGUIDTypeException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The converter class. This class will convert the AgentConfigPolicy,
 * AgentConfiguration, AgentConfigPolicyConnection POJOs into their cmd service
 * counterparts and vice versa.
 * 
 */
public class Converter
{

	/**
	 * This will convert the cmd service agent configuration policy DTO to bean
	 * This won't convert the agent server connections automatically. You use the
	 * other method from this class to do that
	 * @param cmdModel The agent configuration policy DTO
	 * @param bean The agent configuration model to update
	 * @return The model updated with the values from the passed in cmdModel
	 * @throws UnknownGUIDTypeException 
	 */
	public static AgentConfiguration convertCmdToBizDTOPolicy(AgentConfigurationPolicyDTO cmdModel,
		AgentConfigPolicy bean) throws UnknownGUIDTypeException
	{
        // When no bean is given a new policy is created, so the result can describe either an
        // update of an existing policy or a new one.
        if(bean == null)
        {
        bean = new AgentConfigPolicy();
        }
        // GUID.parse may throw UnknownGUIDTypeException, which propagates; fields set before that
        // point stay changed on a caller-supplied bean.
        bean.setId(GUID.parse(cmdModel.getConfigurationGuid()));
        bean.setAuthnServiceConnectionTimeout(cmdModel.getAuthnServiceConnectionTimeout());
        bean.setAuthnServiceReadTimeout(cmdModel.getAuthnServiceReadTimeout());
        bean.setConfigServiceConnectionTimeout(cmdModel.getConfigServiceConnectionTimeout());
        bean.setConfigServiceReadTimeout(cmdModel.getConfigServiceReadTimeout());
        bean.setLastUpdatedBy(cmdModel.getLastModifiedBy());
        bean.setLastUpdatedOn(cmdModel.getLastModifiedTime());
        bean.setName(cmdModel.getName());
        bean.setNotes(cmdModel.getNotes());
        bean.setRealmDefault(cmdModel.isRealmDefault());
        bean.setSecurityDomainId(GUID.parse(cmdModel.getSecurityDomainId()));
        bean.setRowVersion(cmdModel.getRowVersion());
        bean.setSystemDefault(cmdModel.isSystemDefault());
		// Take care of the trusted root certificates
		try
		{
			// A null certificate clears any certificate already on the bean rather than keeping
			// it.
			if (cmdModel.getTrustedRootCertificate() != null)
			{
				bean.setTrustedRootCert(new AgentConfigRootCertificate(cmdModel.getTrustedRootCertificate()));
			}
			else
			{
				bean.setTrustedRootCert(null);
			}
		}
		catch (IOException e1)
		{
			// An unreadable certificate is ignored
		}

		AgentConfiguration ret = new AgentConfiguration();
		ret.setAgentConfigPolicy(bean);
		// Only the authn port is read; convertBizToCmdDTOPolicy writes this single common port
		// back to all three service ports.
		ret.setCommonPort(cmdModel.getAuthnServicePort());

		return ret;
	}
	
	/**
	 * This will convert the array of server connections into the agent configuration
	 * policy
	 * @param srvConns The server connections DTO array
	 * @param config The agent configuration to update
	 * @return The agent configuration policy updated with the server connections
	 * @throws UnknownGUIDTypeException 
	 */
	public static AgentConfiguration convertCmdServerConnectionsToBizDTO(AgentServerConnectionDTO[] srvConns,
		AgentConfiguration config) throws UnknownGUIDTypeException
	{
		Set<AgentConfigPolicyConnection> connections = config.getAgentConfigPolicy().getServerConnections();
		// Snapshot taken before any changes so the lookup loop below is unaffected by later edits
		// to the live set.
		AgentConfigPolicyConnection[] array = connections.toArray(new AgentConfigPolicyConnection[connections.size()]);

		Set<AgentConfigPolicyConnection> newSet = new HashSet<AgentConfigPolicyConnection>();
		// A null or empty array leaves newSet empty, and retainAll then clears every existing
		// connection.
		if (srvConns != null && srvConns.length > 0)
		{
			for (AgentServerConnectionDTO conn : srvConns)
			{
			    AgentConfigPolicyConnection newConn = new AgentConfigPolicyConnection();
				newConn.setId(conn.getGuid() == null ? null : GUID.parse(conn.getGuid()));
				
				boolean found = false;
				for (int i = 0; !found && i < array.length; i++)
				{
					// A DTO with no guid never matches, so it always becomes a new connection with
					// a null id.
					if (newConn.getId() != null && newConn.getId().equals (array[i].getId()))
					{
						found = true;
						// Reuses the existing connection object so its row version and other
						// persisted fields stay intact; only locator, wait time and policy link
						// are overwritten below.
						newConn = array[i];
					}
				}

                newConn.setAgentConfigPolicy(config.getAgentConfigPolicy());
				newConn.setServerLocator(conn.getAddressHostname());
				newConn.setWaitTimeout(conn.getWaitTime());
                newSet.add(newConn);
			}
		}
		// Keeps only existing connections that reappear in newSet; matched ones are the same
		// instances reused above, so equality holds for them. Existing entries not in the DTO
		// array are dropped from the live set.
		connections.retainAll(newSet);
        // After this newSet holds only connections not already present, so addAll below does not
        // replace the retained instances that carry their persisted state.
        newSet.removeAll(connections);
        // Mutates the policy's own connection set in place rather than assigning a new set, so the
        // caller's policy object sees the result directly.
        connections.addAll(newSet);
		return config;
	}

	/**
	 * This will convert the array of server connections into the agent configuration
	 * @param srvConns The server connections DTO array
	 * @param config The agent configuration to update
	 * @return The agent configuration updated with the server connections
	 * @throws UnknownGUIDTypeException 
	 */
	public static AgentConfiguration convertCmdConnectionsToBizConnections(AgentServerConnectionDTO[] srvConns,
	                                                                       AgentConfiguration config) throws UnknownGUIDTypeException
	{
	    // A null config is returned as is, so callers get null back instead of an exception.
	    if(config == null)
	    {
	        return config;
	    }
		Set<AgentConfigPolicyConnection> connections = new HashSet<AgentConfigPolicyConnection>();
		if (srvConns != null && srvConns.length > 0)
		{
			for (AgentServerConnectionDTO conn : srvConns)
			{
				AgentConfigPolicyConnection newConn = new AgentConfigPolicyConnection();
				// Unlike the merge method, a null guid is passed straight to GUID.parse here;
				// every connection is rebuilt and the old set is replaced wholesale.
				newConn.setId(GUID.parse (conn.getGuid()));
				newConn.setRowVersion(conn.getRowVersion());
				newConn.setServerLocator(conn.getAddressHostname());
				newConn.setWaitTimeout(conn.getWaitTime());
				newConn.setAgentConfigPolicy(config.getAgentConfigPolicy());
				connections.add(newConn);
			}
		}
		// Replaces the policy's set with a fresh one; an empty or null array leaves the policy
		// with no connections.
		config.getAgentConfigPolicy().setServerConnections(connections);
		
		return config;
	}

	/**
	 * This will deep clone the provided config policy
	 * @param source The source policy to clone
	 * @return The cloned config policy with all connections
	 */
	public static AgentConfigPolicy cloneForUpdate(final AgentConfigPolicy source)
	{
	    AgentConfigPolicy toRet = new AgentConfigPolicy ();
        if (source != null)
        {
            toRet.setId(source.getId());
            toRet.setAuthnServiceConnectionTimeout(source.getAuthnServiceConnectionTimeout());
            toRet.setAuthnServiceReadTimeout(source.getAuthnServiceReadTimeout());
            toRet.setConfigServiceConnectionTimeout(source.getConfigServiceConnectionTimeout());
            toRet.setConfigServiceReadTimeout(source.getConfigServiceReadTimeout());
            toRet.setLastUpdatedBy(source.getLastUpdatedBy());
            toRet.setLastUpdatedOn(source.getLastUpdatedOn());
            toRet.setName(source.getName());
            toRet.setNotes(source.getNotes());
            toRet.setRealmDefault(source.isRealmDefault());
            toRet.setRowVersion(source.getRowVersion());
            toRet.setSecurityDomainId(source.getSecurityDomainId());
            toRet.setSystemDefault(source.isSystemDefault());
            toRet.setTrustedRootCert(source.getTrustedRootCert());
            copyServerConnections (toRet, source);
        }
        return toRet;
	}
	
	/**
	 * This method will copy the server connections over from the source object into the updated object
	 * @param updated Where the connections will be stored
	 * @param source Where the connections will come from
	 */
	private static void copyServerConnections(final AgentConfigPolicy updated, final AgentConfigPolicy source)
	{	    
	    // If the source has no set, the clone keeps whatever set a new AgentConfigPolicy starts
	    // with.
	    if (source.getServerConnections() != null)
	    {
	        // The set is new but holds the same connection instances, so editing a connection
	        // through the clone also edits the source's.
	        Set <AgentConfigPolicyConnection> newConns = new HashSet <AgentConfigPolicyConnection>();
	        for (AgentConfigPolicyConnection i : source.getServerConnections())
	        {
	            newConns.add(i);
	        }
	       updated.setServerConnections(newConns);
	    }
	}
	
	/**
	 * Converts the agent configuration policy to the agent configuration policy dto
	 * @param config The configuration to convert
	 */
	public static AgentConfigurationPolicyDTO convertBizToCmdDTOPolicy(AgentConfiguration config)
	{
		AgentConfigPolicy bean = config.getAgentConfigPolicy();

		AgentConfigurationPolicyDTO ret = new AgentConfigurationPolicyDTO();
		ret.setAuthnServiceConnectionTimeout(bean.getAuthnServiceConnectionTimeout());
		ret.setAuthnServiceReadTimeout(bean.getAuthnServiceReadTimeout());
		ret.setConfigServiceConnectionTimeout(bean.getConfigServiceConnectionTimeout());
		ret.setConfigServiceReadTimeout(bean.getConfigServiceReadTimeout());
		// Assumes the policy has an id and a security domain id; either being null fails here.
		ret.setConfigurationGuid(bean.getId().getTypedGuid());
		ret.setRowVersion(bean.getRowVersion());
		ret.setLastModifiedTime(bean.getLastUpdatedOn());
		ret.setName(bean.getName());
		ret.setNotes(bean.getNotes());
		ret.setRealmDefault(bean.isRealmDefault());
		ret.setSystemDefault(bean.isSystemDefault());
		ret.setSecurityDomainId(bean.getSecurityDomainId().getTypedGuid());
		
		// A null certificate leaves the DTO field unset instead of writing an empty value.
		if (bean.getTrustedRootCert() != null)
		{
			ret.setTrustedRootCertificate(bean.getTrustedRootCert().base64Encode());
		}
		
		// The three service ports are always the same value on the way out.
		ret.setAuthnServicePort(config.getCommonPort());
		ret.setConfigServicePort(config.getCommonPort());
		ret.setMsgKeyServicePort(config.getCommonPort());
		return ret;
	}
	
	/**
	 * Converts ths server connections to the server connection DTO
	 * @param config The config to convert
	 * @return The array of server connections
	 */
	public static AgentServerConnectionDTO[] convertConnectionsBizToCmdDTO(AgentConfiguration config)
	{
		AgentConfigPolicy bean = config.getAgentConfigPolicy();
		
		// Returns null, not an empty array, when there are no connections.
		AgentServerConnectionDTO[] ret = null;
		if (bean.getServerConnections() != null && bean.getServerConnections().size() > 0)
		{
			ret = new AgentServerConnectionDTO[bean.getServerConnections().size()];
			// The array is sized from the set before the loop, so the set must not change while it
			// is filled.
			int count = 0;
			for (AgentConfigPolicyConnection conn : bean.getServerConnections())
			{
			    ret[count++] = toServerConnectionDTO(conn);
			}
		}
		
		return ret;
	}
	
	/**
	 * Copies id, row version, wait time and locator only; the primary flag and version are not set
	 * on this path.
	 */
	private static AgentServerConnectionDTO toServerConnectionDTO (final AgentConfigPolicyConnection conn)
	{
	    AgentServerConnectionDTO srvConn = new AgentServerConnectionDTO();
        // Every stored connection must have an id; a null id fails here.
        srvConn.setGuid(conn.getId().getTypedGuid());
        srvConn.setRowVersion(conn.getRowVersion());
        srvConn.setWaitTime(conn.getWaitTimeout());
        srvConn.setAddressHostname(conn.getServerLocator());
        return srvConn;
	}
	
	/**
	 * This will convert the response back into the cmd service DTO
	 * @param resp The response to convert
	 * @return The converted response
	 */
	public static AgentConfigurationResponseDTO convertBizToCmdDTOResponse(AgentConfigurationResponse resp)
	{
        AgentConfigurationPolicyDTO agentPolicy = new AgentConfigurationPolicyDTO();
        agentPolicy.setName(resp.getName());
		// The configuration guid is set only when the response has a config id, so it may be
		// absent in the DTO.
		if (resp.getConfigId() != null)
		{
            agentPolicy.setConfigurationGuid(resp.getConfigId().getTypedGuid());
		}
        agentPolicy.setLastModifiedTime(resp.getLastUpdatedOn());
        
        agentPolicy.setConfigServicePort(resp.getConfigServicePort());
        agentPolicy.setConfigServiceUrl(resp.getConfigServiceUrl());
        
        agentPolicy.setMsgKeyServicePort(resp.getMsgKeyServicePort());
        agentPolicy.setMsgKeyServiceUrl(resp.getMsgKeyServiceUrl());
        
        agentPolicy.setAuthnServicePort(resp.getAuthnServicePort());
        agentPolicy.setAuthnServiceUrl(resp.getAuthnServiceUrl());
		// The response certificate is passed through as given, with no decoding.
		if (resp.getTrustedRootCertificate() != null)
		{
				agentPolicy.setTrustedRootCertificate(resp.getTrustedRootCertificate());
		}
        
        AgentConfigurationResponseDTO agentConfig = new AgentConfigurationResponseDTO();
        
        AgentConfigPolicyServerInfo[] serverInfos = resp.getConnections();
        // With no server connections the timeouts and status are still filled in, but the
        // connection array stays unset instead of being empty.
        if (serverInfos == null || serverInfos.length <= 0)
        {
            // The response's single connection and read timeouts are used for both the authn and
            // config services.
            agentPolicy.setAuthnServiceConnectionTimeout(resp.getConnectionTimeout());
            agentPolicy.setAuthnServiceReadTimeout(resp.getReadTimeout());
            agentPolicy.setConfigServiceConnectionTimeout(resp.getConnectionTimeout());
            agentPolicy.setConfigServiceReadTimeout(resp.getReadTimeout());
            agentConfig.setAgentConfigurationPolicy(agentPolicy);
            agentConfig.setStatus(resp.getStatus());
            return agentConfig;
        }
        
        int i = 0;
        AgentServerConnectionDTO[] agentConnections = new AgentServerConnectionDTO[serverInfos.length];
        for (AgentConfigPolicyServerInfo info : serverInfos)
        {
            AgentServerConnectionDTO agentConnection = new AgentServerConnectionDTO();
            agentConnection.setAddressHostname(info.getServerLocator());
            agentConnection.setWaitTime(info.getWaitTimeout());
            agentConnection.setPrimary(info.isPrimary());
            agentConnection.setVersion(info.getVersion());
            
            // This placeholder is overwritten straight away by the next line.
            agentConnections[i] = new AgentServerConnectionDTO();
            agentConnections[i++] = agentConnection;
        }
        agentPolicy.setAuthnServiceConnectionTimeout(resp.getConnectionTimeout());
        agentPolicy.setAuthnServiceReadTimeout(resp.getReadTimeout());
        agentPolicy.setConfigServiceConnectionTimeout(resp.getConnectionTimeout());
        agentPolicy.setConfigServiceReadTimeout(resp.getReadTimeout());
        agentConfig.setAgentConfigurationPolicy(agentPolicy);
        agentConfig.setAgentServerConnections(agentConnections);
        agentConfig.setStatus(resp.getStatus());
		return agentConfig;
	}
    
    /**
     * Converts from the cmd service request DTO to the appropriate bean
     * @param model The model to convert
     * @return The bean version of the DTO
     */
    public static AgentConfigurationRequest convertCmdToBizDTORequest(AgentConfigurationRequestDTO model)
    {
        // Only agent name, config guid, timestamp and hostname are copied; anything else on the
        // request DTO is dropped.
        AgentConfigurationRequest bean = new AgentConfigurationRequest();
        bean.setAgentName(model.getAgentName());
        bean.setConfigGuid(model.getConfigGuid());
        bean.setConfigTimeStamp(model.getConfigTimeStamp());
        bean.setHostname(model.getHostname());
        return bean;
    }
}
