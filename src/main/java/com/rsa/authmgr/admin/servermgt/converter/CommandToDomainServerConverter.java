/*
 * Fills an existing domain AgentProtocolServer from its command-layer DTO and returns that same
 * instance. A bean property copy runs first, and then the host, the two GUID strings and the alias
 * addresses are set explicitly, so these later assignments overwrite whatever the bean copy put in
 * those properties. The host converter must be injected through the setter before convert is
 * called.
 */
package com.rsa.authmgr.admin.servermgt.converter;

import com.rsa.authmgr.admin.common.data.BeanConverter;
import com.rsa.authmgr.admin.common.data.CollectionConverter;
import com.rsa.authmgr.admin.common.data.GUIDConverter;
import com.rsa.authmgr.admin.hostmgt.converter.CommandToDomainHostConverter;
import com.rsa.authmgr.admin.hostmgt.data.HostDTO;
import com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerDTO;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;

public final class CommandToDomainServerConverter
{
    /**
     * Null until setHostConverter runs; convert dereferences it unconditionally, so a converter
     * that was never set fails there with a NullPointerException.
     */
    private CommandToDomainHostConverter hostConverter; // NOPMD

    public AgentProtocolServer convert(final AgentProtocolServer agentProtocolServer,
            final AgentProtocolServerDTO agentProtocolServerDTO) throws InvalidArgumentException
    {
        // 1) simple bean property copy
        BeanConverter.convert(agentProtocolServer, agentProtocolServerDTO);

        // 2) copy things manually requiring conversion or special null handling
        HostDTO hostDTO = agentProtocolServerDTO.getHostDTO();
        // The host is delegated to the injected host converter instead of relying on the bean
        // copy.
        agentProtocolServer.setHost(hostConverter.convertHost(hostDTO));

        // DTO.VALUE: Server id
        // DTO.VALUE: Server instance id
        GUIDConverter guidConverter = new GUIDConverter();
        // One converter parses both the server GUID string and the instance GUID string; the cast
        // holds because GUID.class is the requested type.
        agentProtocolServer.setId((GUID) guidConverter.convert(GUID.class, agentProtocolServerDTO.getGuid()));
        agentProtocolServer.setInstanceId((GUID) guidConverter.convert(GUID.class,
                agentProtocolServerDTO.getInstanceGuid()));

        agentProtocolServer.setAliasIpAddresses(CollectionConverter.convertToSet(agentProtocolServerDTO
                .getAliasAddresses()));

        // The argument passed in is returned, filled in place rather than copied.
        return agentProtocolServer;
    }

    public void setHostConverter(final CommandToDomainHostConverter hostConverter)
    {
        this.hostConverter = hostConverter;
    }
}
