package com.rsa.riat.authn.impl;

import com.rsa.authn.data.STSConfigurationDTO;
import com.rsa.common.InvalidArgumentException;
import com.rsa.riat.authn.STSConfiguration;
import com.rsa.riat.authn.STSConfigurationConverter;

/**
 * Copies the STS configuration between the command DTO and the business object.
 */
public class STSConfigurationConverterImpl implements STSConfigurationConverter
{
  /**
   * A null DTO is rejected with a message key. The fields are copied as given, with no validation.
   */
  public STSConfiguration toSTSConfiguration(STSConfigurationDTO dto) throws InvalidArgumentException
  {
    if (dto == null)
    {
      throw new InvalidArgumentException("STS configuration is missing", "STS_CONFIGURATION_REQUIRED");
    }
    STSConfiguration config = new STSConfiguration();
    config.setGuid(dto.getGuid());
    config.setRowVersion(dto.getRowVersion());
    config.setIssuer(dto.getIssuer());
    config.setToleranceFactor(dto.getToleranceFactor());
    config.setSigAlg(dto.getSigAlg());
    config.setSigningPrivateKey(dto.getSigningPrivateKey());
    config.setSigningCertificateChain(dto.getSigningCertificateChain());
    // Old certificates are copied in both directions, so a round trip through both methods keeps
    // them.
    config.setOldSTSCertificates(dto.getOldSTSCertificates());
    return config;
  }

  /**
   * There is no null check here. A null config throws NullPointerException rather than
   * InvalidArgumentException.
   */
  public STSConfigurationDTO toConfigurationDTO(STSConfiguration config)
  {
    STSConfigurationDTO dto = new STSConfigurationDTO();
    dto.setGuid(config.getGuid());
    dto.setRowVersion(config.getRowVersion());
    dto.setIssuer(config.getIssuer());
    dto.setToleranceFactor(config.getToleranceFactor());
    dto.setSigAlg(config.getSigAlg());
    dto.setSigningPrivateKey(config.getSigningPrivateKey());
    dto.setSigningCertificateChain(config.getSigningCertificateChain());
    dto.setOldSTSCertificates(config.getOldSTSCertificates());
    return dto;
  }
}
