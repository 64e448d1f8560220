/*
 * Converts authentication configuration between the command DTO and the business DTO, in both
 * directions. Each direction builds a new target, copies properties with BeanConverter, then sets
 * the console policy through the injected PolicyConverter. setPolicyConverter must be called
 * before either conversion.
 */
package com.rsa.ims.authn.impl;

import com.rsa.authn.config.AuthenticationConfigDTO;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.authn.ConfigConverter;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.data.AuthenticationConfigDataDTO;

public class ConfigConverterImpl implements ConfigConverter
{
    private PolicyConverter policyConverter;

    public AuthenticationConfigDTO convertToCmdDTO(AuthenticationConfigDataDTO bizDto) {
        AuthenticationConfigDTO cmdDto = new AuthenticationConfigDTO();
        BeanConverter.convert(cmdDto, bizDto);
        // The console policy goes through policyConverter, turning the runtime policy into its DTO
        // form.
        cmdDto.setConsoleAuthPolicy(policyConverter.toPolicyDTO(bizDto.getConsoleRuntimeAuthPolicy()));
        return cmdDto;
    }

    public AuthenticationConfigDataDTO convertToBizDTO(AuthenticationConfigDTO cmdDto)
        throws InvalidArgumentException
    {
        AuthenticationConfigDataDTO bizDto = new AuthenticationConfigDataDTO();
        BeanConverter.convert(bizDto, cmdDto);
        // Mirrors convertToCmdDTO, turning the DTO-form console policy back into a runtime policy.
        bizDto.setConsoleRuntimeAuthPolicy(policyConverter.toRuntimePolicy(cmdDto.getConsoleAuthPolicy()));
        return bizDto;
    }

    public void setPolicyConverter(PolicyConverter policyConverter) {
        this.policyConverter = policyConverter;
    }
}
