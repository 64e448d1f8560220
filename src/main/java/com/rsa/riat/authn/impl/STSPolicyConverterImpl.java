package com.rsa.riat.authn.impl;

import com.rsa.authn.data.STSPolicyDTO;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.authn.impl.BeanConverter;
import com.rsa.riat.authn.STSPolicyConverter;
import com.rsa.riat.authn.policy.RuntimeSTSPolicy;
import com.rsa.riat.authn.policy.RuntimeSTSPolicyImpl;

import java.util.Collection;

import org.apache.commons.beanutils.ConversionException;

/**
 * Copies STS policies between the command DTO and the runtime policy, property by property.
 */
public class STSPolicyConverterImpl implements STSPolicyConverter
{
  public RuntimeSTSPolicy toRuntimePolicy(STSPolicyDTO dto) throws InvalidArgumentException
  {
    RuntimeSTSPolicy rtPolicy = new RuntimeSTSPolicyImpl();
    try
    {
      // Properties are copied by name. validate is not called, so a negative count or an empty
      // name passes through.
      BeanConverter.convert(rtPolicy, dto);
      return rtPolicy;
    }
    catch (ConversionException e)
    {
      // The ConversionException detail goes in as the second argument, and the exception itself is
      // not chained.
      throw new InvalidArgumentException("Error occurred while attempting to convert policy dto"
                                         + " to runtime policy", e.getMessage());
    }
  }

  public STSPolicyDTO toPolicyDTO(RuntimeSTSPolicy runtime)
  {
    STSPolicyDTO dto = new STSPolicyDTO();
    BeanConverter.convert(dto, runtime);
    // Set after the bean copy so the typed form replaces whatever the copy left. A null guid stays
    // null.
    dto.setGuid((runtime.getGuid() == null) ? null : runtime.getGuid().getTypedGuid());
    dto.setRealmGuid((runtime.getRealmGuid() == null) ? null : runtime.getRealmGuid().getTypedGuid());
    return dto;
  }

  public STSPolicyDTO[] toSTSPolicyDtoArray(Collection<RuntimeSTSPolicy> runtimeList)
  {
    // The array is sized from the collection and filled in its iteration order. An empty
    // collection gives an empty array.
    STSPolicyDTO[] dtos = new STSPolicyDTO[runtimeList.size()];
    int i = 0;
    for (RuntimeSTSPolicy runtime : runtimeList)
    {
      dtos[i++] = toPolicyDTO(runtime);
    }
    return dtos;
  }
}
