package com.rsa.riat.authn;

import com.rsa.authn.data.STSPolicyDTO;
import com.rsa.common.InvalidArgumentException;
import com.rsa.riat.authn.policy.RuntimeSTSPolicy;

import java.util.Collection;

/**
 * Interface for converting between a STSPolicyDTO and STS runtime policy data object.
 * 
 * 
 */
public interface STSPolicyConverter
{
  /**
   * Component key used to resolve the converter implementation; keep the string stable.
   */
  String COMPONENT_ID = "STSPolicyConverter";
  
  /**
   * Convert DTO to Runtime Policy.
   * 
   * @param dto DTO policy data.
   * @return RuntimeSTSPolicy
   * @throws InvalidArgumentException Thrown if supplied argument is invalid.
   */
  RuntimeSTSPolicy toRuntimePolicy(STSPolicyDTO dto) 
    throws InvalidArgumentException;
  
  /**
   * Convert Runtime data to DTO
   * 
   * @param runtime STS Runtime policy data.
   * @return STSPolicyDTO
   */
  STSPolicyDTO toPolicyDTO(RuntimeSTSPolicy runtime);
  
  /**
   * Convert list of Runtime policy data to DTO array
   * 
   * @param runtimeList STS Runtime policy data.
   * @return STSPolicyDTO
   */
  STSPolicyDTO[] toSTSPolicyDtoArray(Collection<RuntimeSTSPolicy> runtimeList);

  
}
