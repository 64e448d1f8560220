/*
 * Fills a caller-supplied HostDTO from a data-access Host and returns that same DTO, reversing the
 * property mapping and GUID conversion that CommandToDomainHostConverter performs.
 */
package com.rsa.authmgr.admin.hostmgt.converter;

import com.rsa.authmgr.admin.common.data.BeanConverter;
import com.rsa.authmgr.admin.common.data.GUIDStringConverter;
import com.rsa.authmgr.admin.hostmgt.data.HostDTO;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;

public final class DomainToCommandHostConverter
{
    public HostDTO convert( HostDTO hostCM, Host dalHost )
    {
        // As in the reverse converter, the target comes first and the source second; the GUID and
        // server fields set below are named differently on each type.
        BeanConverter.convert( hostCM, dalHost );

        GUIDStringConverter guidConverter = new GUIDStringConverter();
        hostCM.setGuid( (String) guidConverter.convert( String.class, dalHost.getId() ) );

        hostCM.setUsedByServer( dalHost.isServer() );
        hostCM.setServerInstanceGuid( (String) guidConverter.convert( String.class, dalHost.getServerInstanceId() ) );

        return hostCM;
    }
}
