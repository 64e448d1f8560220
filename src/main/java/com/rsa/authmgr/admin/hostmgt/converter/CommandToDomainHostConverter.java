/*
 * Builds a data-access Host from a HostDTO by copying the matching bean properties in one generic
 * pass, then setting the properties whose names differ between the two types and converting their
 * GUID strings into GUID objects.
 */
package com.rsa.authmgr.admin.hostmgt.converter;

import com.rsa.authmgr.admin.common.data.BeanConverter;
import com.rsa.authmgr.admin.common.data.GUIDConverter;
import com.rsa.authmgr.admin.hostmgt.data.HostDTO;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;

public final class CommandToDomainHostConverter
{
    public Host convertHost( HostDTO hostCM ) throws InvalidArgumentException
    {
        Host dalHost = new Host();
        BeanConverter.convert( dalHost, hostCM );

        GUIDConverter guidConverter = new GUIDConverter();
        // The DTO names these properties guid, usedByServer and serverInstanceGuid, while Host
        // names them id, server and serverInstanceId, so each is set by hand after the bulk copy.
        dalHost.setId( (GUID) guidConverter.convert( GUID.class, hostCM.getGuid() ) );

        dalHost.setServer( hostCM.isUsedByServer() );
        dalHost.setServerInstanceId( (GUID) guidConverter.convert( GUID.class, hostCM.getServerInstanceGuid() ) );

        return dalHost;
    }
}
