package com.rsa.authmgr.internal.admin.smsmgt;

import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.Principal;

import java.util.Map;

/**
 * This interface lists methods related to determining where to send one-time passwords.
 */
public interface AttributeResolver {
  
  /**
   * This instruction resolves mobile and email attributes according to configured rules.
   * @param principal
   *  the Principal whose mobile and email attributes are to be resolved.
   * @param smsData
   *  a structure which will be populated with the resolved mobile attribute.
   *  @param smtpData
   *  a structure which will be populated with the resolved email attribute.
   */
  void resolveAttributes (Principal principal, SMSDestinationData smsData,
      SMSDestinationData smtpData) throws InvalidArgumentException;

  
  /**
   * This method retrieves attribute parameters from the given identity source, which are
   * sufficient for making an AttributeDefinition.  The AttributeDefinition itself may
   * then be created using the current CMS Policy location, but this class does not
   * perform that action. Keys of the returned Map are TransmissionMechanism values which can be
   * stably associated with a particular attribute definition.
   * <p>This method returns an empty Map if attributes cannot be determined due to improper
   * configuration or data retrieval problems where the exceptional condition cannot be
   * traced to a particular attribute value.
   * <p>This method can be used by any module (for example, ODA code) that needs
   * to map from identity source to attributes.
   * @param identitySourceGuid the identity source to look up
   * @return a Map populated, if possible, with attributes from the given identity source
   */
  Map<TransmissionMechanism,AttributeDefinition> lookupAttributesForIdentitySource
      (GUID identitySourceGuid) throws DataNotFoundException, InvalidArgumentException;
}
