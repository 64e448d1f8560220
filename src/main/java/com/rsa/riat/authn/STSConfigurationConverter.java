package com.rsa.riat.authn;

import com.rsa.authn.data.STSConfigurationDTO;
import com.rsa.common.InvalidArgumentException;

/**
 * Interface for converting between a STS Configuration DTO and STS Configuration data.
 * 
 * 
 */
public interface STSConfigurationConverter
{
  /**
   * Component key used to resolve the converter implementation; keep the string stable.
   */
  String COMPONENT_ID = "STSConfigurationConverter";
  
  /**
   * Convert DTO to STS Configuration data.
   * 
   * @param dto DTO configuraion data.
   * @return STSConfiguration
   * @throws InvalidArgumentException Thrown if supplied argument is invalid.
   */
  STSConfiguration toSTSConfiguration(STSConfigurationDTO dto) throws InvalidArgumentException;
  
  /**
   * Convert STS Configuration to DTO.
   * 
   * @param config STS Configuration data.
   * @return STSConfigurationDTO
   */
  STSConfigurationDTO toConfigurationDTO(STSConfiguration config);
}
