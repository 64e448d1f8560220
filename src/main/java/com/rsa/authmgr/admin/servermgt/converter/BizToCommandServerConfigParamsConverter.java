package com.rsa.authmgr.admin.servermgt.converter;

import com.rsa.authmgr.admin.common.data.BeanConverter;
import com.rsa.authmgr.admin.servermgt.data.ServerConfigParametersDTO;
import com.rsa.authmgr.internal.common.configuration.ServerConfiguration;

/**
 * Bean converter of Biz server configuration parameter objects to command layer server configuration parameter
 * objects.
 */
public final class BizToCommandServerConfigParamsConverter
{

    /**
     * Converts the parameter object with the provided info.
     * @param inputServerConfigParameters the input server configuration parameter object.
     * @return the converted object.
     */
    public ServerConfigParametersDTO convert(final ServerConfiguration inputServerConfigParameters)
    {
        ServerConfigParametersDTO serverConfigParametersDTO = new ServerConfigParametersDTO();
        
        BeanConverter.convert(serverConfigParametersDTO, inputServerConfigParameters);
        
        return serverConfigParametersDTO;
    }

}
