package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.authmgr.internal.admin.smsmgt.InvalidDestinationAddressException;
import com.rsa.authmgr.internal.admin.smsmgt.PhoneNumberHandler;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationManager;
import com.rsa.authmgr.internal.admin.smsmgt.impl.config.GlobalSMSConfiguration;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Handles complex manipulation of phone numbers for the SMS One-time Password functionality.
 */
public class PhoneNumberHandlerImpl implements PhoneNumberHandler{

    /**
     * Accepts an optional leading '+', then digits, dots, dashes, spaces and parentheses, and must
     * end in a digit. For example "+1 (555) 010-0199" matches, while "555x" and "555-" do not.
     */
    private static final String PHONE_NUMBER_REGEXP = "^\\+?[0-9.\\- \\(\\)]*[0-9]$";
    /**
     * Group 1 is an optional '+' with any zeros after it and group 2 is a country code of one to
     * three digits that does not start with zero. For example "+044" yields "44", and "1234"
     * fails.
     */
    private static final String COUNTRY_CODE_REGEXP = "(\\+0*)?([1-9]\\d{0,2})";
    private static final String LEADING_ZERO_REGEXP = "^0*"; // This is not valid for any numbers that start with a 0
                                                                // normally used in phone numbers to complete the phone number
                                                                // This does strip out 0s that actually belong to the phone number
                                                                // and should be transmitted as part of the phone number

    private Pattern phoneNumberPattern = Pattern.compile(PHONE_NUMBER_REGEXP);
    /**
     * Used only with matches(), so the whole string must fit. "+044" and "44" pass, while "0044",
     * "44 " and "1234" fail.
     */
    private Pattern countryCodePattern = Pattern.compile(COUNTRY_CODE_REGEXP);
    /**
     * Each number without a leading '+' starts a new configuration lookup through this manager.
     * Nothing is cached in this class.
     */
    private SMSConfigurationManager configMgr;

    public PhoneNumberHandlerImpl(){
    	
    }

    /**
     * Performs the same checks as getEffectiveTransmissionAddress, in the same order, but returns
     * nothing.
     */
    public void validate(String address) throws InvalidDestinationAddressException{
    	// The blank check must come first, because buildPhoneNumber trims the address and would
    	// throw NullPointerException on null.
    	checkIfTheAddressIsNull(address);
    	PhoneNumber num = buildPhoneNumber(address);
    	validateCountryCode(num);
    	checkIfPhoneNumberIsValid(num);
    }

    /**
     * Numbers written with a leading '+' carry their own country code, so only numbers without one
     * must have a usable default country code.
     */
    private void validateCountryCode(PhoneNumber num)
    		throws InvalidDestinationAddressException {
    	// The national number is the trimmed input. It is non-empty here, and a '+' after leading
    	// spaces is still seen.
    	if(!phoneNumberStartsWithPlus(num.getNationalNumber())){
    		checkIfCountryCodeIsNull(num.getCountryCode());
    		// The sanitized code is written back into the holder, so later steps see "44" rather
    		// than a configured "+044".
    		num.countryCode = validateAndSanitizeCountryCode(num.countryCode);
    	}
    }
    
    private boolean phoneNumberStartsWithPlus(String address) {
		return address.startsWith("+");
	}

   /**
    * A number that starts with '+' is sent as its digits alone. Any other number is sent with the
    * default country code in front. For example, with a default of "44", "020 7946 0018" becomes
    * "4420794600 18" without the space, that is "44207946001 8" digits only: "442079460018".
    */
   public String getEffectiveTransmissionAddress(String address) 
		throws InvalidDestinationAddressException{

	   	checkIfTheAddressIsNull(address);
		PhoneNumber num = buildPhoneNumber(address);
		validateCountryCode(num);
		checkIfPhoneNumberIsValid(num);
		
		// For example, "+0044 (20) 7946" becomes "44207946". With a default code of "44", "020
		// 7946 0018" becomes "442079460018".
		if(phoneNumberStartsWithPlus(num.getNationalNumber())){
			return removeLeadingZeros(removePunctuationAndWhitespace(num.getNationalNumber()));
		} else {
			//Concatenate the country code and phone number without spaces.
			return new StringBuilder(
					removeLeadingZeros(removePunctuationAndWhitespace(num.getCountryCode())))
					.append(
							removeLeadingZeros(removePunctuationAndWhitespace(num.getNationalNumber())))
					.toString();
		}
	}

/**
 * Returns only the digits of the code, without the '+' or any zeros after it. Null or empty input
 * fails with the missing-country-code reason, not the invalid-code reason.
 */
public String validateAndSanitizeCountryCode(String inputCountryCode) 
		throws InvalidDestinationAddressException {

		checkIfCountryCodeIsNull(inputCountryCode);
		Matcher m = countryCodePattern.matcher(inputCountryCode);

		// A code with spaces or other punctuation, such as "+ 44", fails here with the
		// invalid-code reason.
		if(!m.matches()){
			throw new InvalidDestinationAddressException
		        ("Country code must be numeric and 3 digits or shorter.",
		         AMReasonKey.SMS_COUNTRY_CODE_INVALID,
		         "SMS_COUNTRY_CODE_INVALID");
		}

		/* The second group contains 1-3 digits, and the first group contains the optional '+' format character and
		   any number 0 characters associated with it. So we need the second group.
		 */
		return m.group(2);
	}
	private void checkIfCountryCodeIsNull(String countryCode)
			throws InvalidDestinationAddressException {
		// An empty string is treated the same as null, so an empty configured default is reported
		// as missing.
		if(countryCode == null || "".equals(countryCode)){
			throw new InvalidDestinationAddressException
		                    ("SMS destination phone number does not contain a country code, and no default country code has been set.",
		                     AMReasonKey.SMS_PHONE_NUM_INVALID_NO_COUNTRY_CODE,
		                     "SMS_PHONE_NUM_INVALID_NO_COUNTRY_CODE");		}
	}

    /**
     * Returns "code number" separated by one space. With a leading '+', everything before the
     * first space is taken as the code. For example "+44 20 7946" gives "44 207946". A '+' number
     * with no space has no separate code, and the result is its digits alone. When the number has
     * no '+' and no default code is configured, the result is the digits alone.
     */
    public String getNormalizedPhoneNumber(String phoneNumber)
    		throws InvalidDestinationAddressException {

    	// The input is trimmed here without a blank check, so a null phoneNumber throws
    	// NullPointerException.
    	String number = null;
    	String code = null;

    	String trimmedPhoneNumber = phoneNumber.trim();

    	if(phoneNumberStartsWithPlus(trimmedPhoneNumber)){
    		//Valid - starts with +
    		int index = trimmedPhoneNumber.indexOf(" ");
    		// With no space, index is -1 and substring(0) keeps the whole input, and the '+' then
    		// drops out as a non-digit. "+0044 20" gives code "44" and number "20".
    		number = removeLeadingZeros(removePunctuationAndWhitespace(trimmedPhoneNumber.substring(index+1)));
    		code = index < 0 ? null : removeLeadingZeros(trimmedPhoneNumber.substring(1,index));
    	} else {
    		// The configured default is used as stored. It is not passed through
    		// validateAndSanitizeCountryCode on this path.
    		code = removeLeadingZeros(getEffectiveCountryCode());
    		number = removeLeadingZeros(removePunctuationAndWhitespace(trimmedPhoneNumber));
    	}
    	// Be careful of NPEs when adding a String to null.
    	return new StringBuilder(code == null ? "" : (code + " ")).append(number).toString();
	}

    private PhoneNumber buildPhoneNumber(String address)
		throws InvalidDestinationAddressException {

    	// do some trimming
		address = address.trim();
		// split address into country code, phone number
		PhoneNumber num = splitAddress(address);

		return num;
	}

    private void checkIfPhoneNumberIsValid(PhoneNumber number)
    		throws InvalidDestinationAddressException {
    	// The national number still carries any '+' and punctuation, which is why the pattern
    	// allows them.
    	Matcher m = phoneNumberPattern.matcher(number.getNationalNumber());
        if(!m.matches()){
            throw new InvalidDestinationAddressException("SMS destination phone number must contain only numbers & punctuation.",
                                                         AMReasonKey.SMS_PHONE_NUM_INVALID_CONTAINS_ALPHA,
                                                         "SMS_PHONE_NUM_INVALID_CONTAINS_ALPHA");
		}
    }

	private void checkIfTheAddressIsNull(String address)
			throws InvalidDestinationAddressException {
		// isBlank also rejects input made only of whitespace, so the trimmed address is never
		// empty after this check.
		if(StringUtils.isBlank(address)){
			throw new InvalidDestinationAddressException("SMS destination phone number cannot be null or empty.",
					                                     AMReasonKey.SMS_PHONE_NUM_INVALID_MISSING,
					                                     "SMS_PHONE_NUM_INVALID_MISSING");
		}
	}

	/**
	 * The input is returned unchanged when it is null or empty. Leading zeros are stripped first,
	 * and then only digits are kept, so "0(20) 79" becomes "2079".
	 */
	private String removePunctuationAndWhitespace(String num) {
		if((num == null) || ("".equals(num))){
			return num;
		}
		
		String strTemp = num;
		//must remove leading 0s
		if(strTemp.startsWith("0"))
		{
			// Because the string starts with '0', replaceFirst removes exactly the leading run of
			// zeros. Zeros after punctuation stay, so "(0)20" gives "020", and removeLeadingZeros
			// strips that zero later.
			num = strTemp.replaceFirst("0+", "");
		}
		
		StringBuffer buff = new StringBuffer();
		
		for(int i=0; i < num.length(); i++)
		{
			char c = num.charAt(i);
			// isDigit also accepts digits from other scripts. The numeric pattern admits only
			// ASCII digits, but getNormalizedPhoneNumber does not apply it.
			if(Character.isDigit(c)) {
				buff.append(c);
			}
		}

		return buff.toString();
	}

	private PhoneNumber splitAddress(String address) throws InvalidDestinationAddressException {
		PhoneNumber ph = getWellFormedPhoneNumber(address);

		return ph;
	}

	/**
	 * The country code is left null for '+' numbers. Otherwise it is the configured default, which
	 * may itself be null or empty. The national number keeps any '+' and punctuation, exactly as
	 * it was entered.
	 */
	private PhoneNumber getWellFormedPhoneNumber(String address) throws InvalidDestinationAddressException {
		if(address == null){
			return new PhoneNumber(null, null);
		}

		String countryCode = null;
		String phoneNumber = null;

		//If there's no country code, look for (and use) the default country code
		if(phoneNumberStartsWithPlus(address)){
			phoneNumber = address;
		} else {
			phoneNumber = address;
			// The default is read for every number without '+', validate included.
			countryCode = getEffectiveCountryCode();
		}

		return new PhoneNumber(countryCode,phoneNumber);
	}

	private String removeLeadingZeros(String phoneNumber) {
		if(phoneNumber == null){
			return null;
		}

		// Trimming first means a leading space does not protect the zeros, so " 044" becomes "44".
		phoneNumber = phoneNumber.trim();
		// "^0*" anchors at the start of the string, so only leading zeros are removed. For example
		// "00440" becomes "440".
		return phoneNumber.replaceAll(LEADING_ZERO_REGEXP, "");
    }

	/**
	 * The configuration lookup runs as the system subject, so it does not depend on the caller's
	 * privileges. configMgr must have been set through the setter before this is used.
	 */
	private String getEffectiveCountryCode() throws InvalidDestinationAddressException {
	    // Look up the global SMS configuration as the system subject.
		GlobalSMSConfiguration fullConfig =
	        SecurityContext.doAs(SecurityContext.getSystemSubject(),
		                         new PrivilegedAction<GlobalSMSConfiguration>(){

			public GlobalSMSConfiguration run() {
				return PhoneNumberHandlerImpl.this.configMgr.lookupFullConfiguration();
			}});

		return fullConfig.getDefaultCountryCode();
	}

	public void setSMSConfigurationManager(SMSConfigurationManager configMgr){
		this.configMgr = configMgr;
	}

	/**
	 * The fields are not final. validateCountryCode replaces countryCode with its sanitized form.
	 */
	public static class PhoneNumber{

		private String countryCode;
		private String nationalNumber;

		/**
		 * Package-private, so holders are created only within this package.
		 */
		PhoneNumber(String countryCode, String remainder){
			this.countryCode = countryCode;
			this.nationalNumber = remainder;
		}

		public String getCountryCode(){
			return this.countryCode;
		}

		public String getNationalNumber(){
			return this.nationalNumber;
		}

	}

}
