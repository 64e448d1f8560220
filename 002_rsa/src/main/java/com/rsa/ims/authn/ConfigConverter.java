/*
 * Converts authentication configuration between the business DTO and the command DTO in both
 * directions: BeanConverter copies properties with matching names, then the console policy is
 * converted separately through PolicyConverter.
 */
package com.rsa.ims.authn;

import com.rsa.authn.config.AuthenticationConfigDTO;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.authn.data.AuthenticationConfigDataDTO;

/**
 * Helper class to convert from Business->Command and vice versa Authentication Configuration objects.
 */
public final class ConfigConverter
{
    private ConfigConverter()
    {
        // intentionally left blank
    }



    public static AuthenticationConfigDTO convertToCmdDTO(AuthenticationConfigDataDTO bizDto)
    {
        AuthenticationConfigDTO cmdDto = new AuthenticationConfigDTO();
        
        BeanConverter.convert(cmdDto, bizDto);
        // The console policy property is named differently on the two DTOs, so the bean copy does
        // not carry it and it must be converted and set here.
        cmdDto.setConsoleAuthPolicy(PolicyConverter.toPolicyDTO(bizDto.getConsoleRuntimeAuthPolicy()));
        
        return cmdDto;
    }



    public static AuthenticationConfigDataDTO convertToBizDTO(AuthenticationConfigDTO cmdDto) throws InvalidArgumentException
    {
        AuthenticationConfigDataDTO bizDto = new AuthenticationConfigDataDTO();
        
        BeanConverter.convert(bizDto, cmdDto);
        bizDto.setConsoleRuntimeAuthPolicy(PolicyConverter.toRuntimePolicy(cmdDto.getConsoleAuthPolicy()));
        
        return bizDto;
    }
}
