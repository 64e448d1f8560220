/*
 * Builds an AgentInstanceDTO from an AgentInstance by copying values field by field through the
 * getters and setters of the two classes; the class has only a static method and cannot be
 * instantiated.
 */
package com.rsa.authmgr.admin.agentinstancemgt.converter;

import com.rsa.authmgr.admin.agentinstancemgt.data.AgentInstance;
import com.rsa.authmgr.admin.agentinstancemgt.data.AgentInstanceDTO;
import com.rsa.ims.logging.trace.TraceLog;

public class Converter {
    private static TraceLog logger = TraceLog.getTraceLogger(Converter.class);
    
    private Converter() {
        // do nothing
    }
    
    /**
     * Returns a new DTO holding the source's guid, component, host names, last IP address, last
     * authentication, version, software ID, platform, row version, optional arguments and security
     * domain id. agentId is not copied and instanceGUID is not set, so both stay null. A null
     * source throws NullPointerException at the first getter.
     */
    public static AgentInstanceDTO convertToAgentInstanceDTO(
            AgentInstance source) {
        AgentInstanceDTO agentInstanceDTO = new AgentInstanceDTO();
        agentInstanceDTO.setGuid(source.getGuid());
        agentInstanceDTO.setComponent(source.getComponent());
        agentInstanceDTO.setHostName(source.getHostName());
        agentInstanceDTO.setLastIpAddress(source.getLastIpAddress());
        agentInstanceDTO.setLastAuthentication(source.getLastAuthentication());
        agentInstanceDTO.setLogicalHostName(source.getLogicalHostName());
        agentInstanceDTO.setVersion(source.getVersion());
        agentInstanceDTO.setSoftwareID(source.getSoftwareID());
        agentInstanceDTO.setPlatform(source.getPlatform());
        agentInstanceDTO.setRowVersion(source.getRowVersion());
        agentInstanceDTO.setOptionalArg1(source.getOptionalArg1());
        agentInstanceDTO.setOptionalArg2(source.getOptionalArg2());
        agentInstanceDTO.setOptionalArg3(source.getOptionalArg3());       

        String sdId = source.getSecurityDomainId() != null ? source
                .getSecurityDomainId() : null;
        agentInstanceDTO.setSecurityDomainId(sdId);
        return agentInstanceDTO;
    }
}
