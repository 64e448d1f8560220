package com.rsa.authmgr.admin.servermgt.converter;

import com.rsa.authmgr.admin.common.data.BeanConverter;
import com.rsa.authmgr.admin.servermgt.data.ServerConfigParametersDTO;
import com.rsa.authmgr.internal.common.configuration.ServerConfiguration;

/**
 * Bean converter of command layer server configuration parameter objects to Biz server configuration parameter
 * objects.
 */
public final class CommandToBizServerConfigParamsConverter
{

    /**
     * Converts the parameter object with the provided info.
     * @param serverConfigParametersDTO the object to convert.
     * @return the converted object.
     */
    public ServerConfiguration convert(final ServerConfigParametersDTO serverConfigParametersDTO)
    {
        ServerConfiguration serverConfigParameters = new ServerConfiguration();

        BeanConverter.convert(serverConfigParameters, serverConfigParametersDTO);

        return serverConfigParameters;
    }

}
