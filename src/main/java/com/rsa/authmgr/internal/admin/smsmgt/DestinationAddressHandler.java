package com.rsa.authmgr.internal.admin.smsmgt;

/**
 * This interface defines an abstract handler for address destinations.
 */
public interface DestinationAddressHandler {

  /**
   * This method verifies that a destination address is syntactically correct. It does
   * not guarantee that a live system will be found at the destination.
   * @param address
   * @throws InvalidDestinationAddressException
   */
  void validate(String address) throws InvalidDestinationAddressException;

  /**
   * This method transforms destination addresses as required so that they
   * can be sent via the SMS or SMTP interfaces.  This method should only be
   * invoked after validate has been called on its own.
   * @param address
   * @return the effective address
   * @throws InvalidDestinationAddressException
   */
  String getEffectiveTransmissionAddress(String address)
      throws InvalidDestinationAddressException;
}
