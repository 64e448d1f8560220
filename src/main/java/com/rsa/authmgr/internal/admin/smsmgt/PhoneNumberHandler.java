package com.rsa.authmgr.internal.admin.smsmgt;

import com.rsa.common.InvalidArgumentException;

/**
 * This interface defines an abstract handler for phone numbers.
 */
public interface PhoneNumberHandler extends DestinationAddressHandler {

  /**
   * This method checks a country code for validity and returns a sanitized version.
   * @param countryCode this argument may be null
   * @return the sanitized country code
   * @throws InvalidArgumentException
   */
  String validateAndSanitizeCountryCode(String countryCode)
      throws InvalidArgumentException;

  /**
   * Normalizes a phone number, and throws InvalidDestinationAddressException when the number
   * cannot be normalized.
   */
  String getNormalizedPhoneNumber(String phoneNumber)
      throws InvalidDestinationAddressException;
}
