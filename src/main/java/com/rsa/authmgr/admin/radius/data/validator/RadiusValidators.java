package com.rsa.authmgr.admin.radius.data.validator;

import com.rsa.authmgr.admin.radius.data.DeviceModelDTO;
import com.rsa.authmgr.admin.radius.data.RadiusClientDTO;
import com.rsa.authmgr.admin.radius.data.RadiusRealmSettingsDTO;
import com.rsa.authmgr.admin.radius.data.RegisterRadiusServerDTO;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.authmgr.internal.admin.hostmgt.impl.HostValidator;
import com.rsa.authmgr.internal.admin.radius.RadiusClientAdministration;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.authmgr.internal.common.util.IPV4AddressValidator;
import com.rsa.authmgr.internal.common.util.IPV6AddressValidator;
import com.rsa.authmgr.internal.radius.util.SecurityDomainUtil;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.math.BigInteger;
import java.net.Inet6Address;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.GenericValidator;

/**
 * Static checks for RADIUS clients, policies, servers and attribute values. Each check throws
 * InvalidArgumentException with an error key when it fails.
 */
public final class RadiusValidators {

    // Types of validation done for each of the add/update to the radius tables.
    public enum Actions {
        CREATE, DELETE, UPDATE, LIST
    };

    /**
     * 0xFF is 255, 0xFFFF is 65535 and 0xFFFFFFFFL is 4294967295. The last must be a long because
     * it exceeds Integer.MAX_VALUE.
     */
    private static final int HEXADECIMAL_RADIX = 16;
    private static final int UNSIGNED_1_BYTE_MAX = 0x000000FF;
    private static final int UNSIGNED_2_BYTE_MAX = 0x0000FFFF ;
    private static final long UNSIGNED_4_BYTE_MAX = 0xFFFFFFFFL;

    public static final int RADIUS_ATTRIBUTE_LENGTH_MAX = 253; // radius attribute max length is 253

    /**
     * These maxima are passed as maxValue to isNumeric and isHex. The INT and HEX limits are equal
     * for each width: 255 for one byte, 65535 for two and 4294967295 for four.
     */
    public static final long RADIUS_INTEGER_ATTR_MAX = UNSIGNED_4_BYTE_MAX;
    public static final int RADIUS_INT1_TYPE_ATTR_MAX = UNSIGNED_1_BYTE_MAX;
    public static final int RADIUS_INT2_TYPE_ATTR_MAX = UNSIGNED_2_BYTE_MAX;
    public static final long RADIUS_INT4_TYPE_ATTR_MAX = UNSIGNED_4_BYTE_MAX;
    public static final long RADIUS_HEXADECIMAL_TYPE_ATTR_MAX = UNSIGNED_4_BYTE_MAX;
    public static final int RADIUS_HEX1_TYPE_ATTR_MAX = UNSIGNED_1_BYTE_MAX;
    public static final int RADIUS_HEX2_TYPE_ATTR_MAX = UNSIGNED_2_BYTE_MAX;
    public static final long RADIUS_HEX4_TYPE_ATTR_MAX = UNSIGNED_4_BYTE_MAX;

    

    private static TraceLog trace = TraceLog.getTraceLogger(RadiusValidators.class);
    
    /**
     * The class holds only static methods and cannot be instantiated.
     */
    private RadiusValidators() {
    };

    /**
     * Validates a client DTO for the given action and also changes it: the accounting secret may
     * be cleared and the name is uppercased. Returns true or throws; it never returns false.
     */
    public static boolean validateRadiusClientDTO(RadiusClientDTO p_client, Actions p_opts)
            throws InvalidArgumentException {

        // This is checked first, before any getter is called on the DTO.
        if (p_client == null) {
            throw new InvalidArgumentException(" Radius client cannot be null", "RADIUS_DTO_NULL");
        }

        if (p_client.getSecurityDomain() == null) {
            throw new InvalidArgumentException("Invalid RadiusClientDTO -  security domain is null",
                    "SECURITY_DOMAIN_NULL");
        }
        else {
            SecurityDomainUtil.validateSecurityDomain(p_client.getSecurityDomain());
        }

        // All clients should have a name
        if (StringUtils.isBlank(p_client.getName())) {
            // isBlank also catches null, so the regex and contains calls below never see a null
            // name.
            throw new InvalidArgumentException("Invalid RadiusClientDTO - client name cannot be empty",
                    "RADIUS_CLIENT_DTO_INVALID", new Object[] { p_client.getName() });
        }

        // Ensure that we do not allow special characters in the Client name but allow space.
        // In addition to word characters, hyphens, underscores and dots, the characters "<" and ">" are allowed.
        
        if (!GenericValidator.matchRegexp(p_client.getName(), "(?U)^[\\w\\-\\_\\.\\x3E\\x3C\\s]+$")) {
            // (?U) makes \w and \s Unicode-aware, so letters, digits and whitespace of any script
            // pass, including tabs and line breaks. A blank name never gets this far.
            throw new InvalidArgumentException(
                    "Invalid RadiusClientDTO - Radius client Name contains invalid characters",
                    "RADIUS_CLIENT_NAME_INVALID");
        }
        
        // "<" and ">" are only allowed in the <ANY> client; other names must not exceed 50 chars
        if (p_client.getName().contains("<") || p_client.getName().contains(">")) {
            // The match is case-sensitive, so "<any>" or "<Any>" is rejected here even though the
            // name is uppercased later. The 50-character limit applies only to names without angle
            // brackets.
            if (!p_client.getName().equals("<ANY>")){
                throw new InvalidArgumentException(
                        "Invalid RadiusClientDTO - Radius client Name contains invalid characters",
                        "RADIUS_CLIENT_NAME_INVALID");                
            }
        } else if (p_client.getName().length() > 50) {
            throw new InvalidArgumentException(
                    "Invalid RadiusClientDTO - client name cannot be greater than 50 characters",
                    "RADIUS_CLIENT_NAME_EXCEEDS_MAXIMUM_LENGTH");
        }

        // Action specific checks.
        switch (p_opts) {
            // On create the id must be absent. On update, below, it must be present.
            case CREATE:
                // Validate that guid should not be set for create operation
                if (p_client.getId() != null) {
                    throw new InvalidArgumentException(
                            "Invalid RadiusClientDTO - valid guid cannot be set forcreate", "RADIUS_CLIENT_DTO_INVALID",
                            new Object[] { p_client.getId() });
                }
                break;
            case UPDATE:
                if (p_client.getId() == null) {
                    throw new InvalidArgumentException(
                            "Invalid RadiusClientDTO - valid guid should set for update ", "RADIUS_CLIENT_DTO_INVALID",
                            new Object[] { p_client.getId() });
                }
                break;
            // DELETE and LIST have no id rule here, but the name, secret, address and keep-alive
            // checks still run for them.
            default:
                break;
        }

        // Validation for client secrets
        if (p_client.isAcctSecretSet()) {
            // Secrets are validated only when their "set" flag is on, so an unset secret may be
            // blank.
            validateSecrets(new String[] { p_client.getAcctSharedSecret() });
        }

        // The clear happens after validation, so a set secret is validated first and then replaced
        // with "". The empty value is never validated again.
        if (p_client.isClearAcctSecret()) {
            p_client.setAcctSharedSecret("");
        }

        // Unlike the accounting secret, the shared secret has no clear flag. When its set flag is
        // off, its value is not checked at all.
        if (p_client.isSharedSecretSet()) {
            validateSecrets(new String[] { p_client.getSharedSecret() });
        }

        // Validate that IPv4/IPv6 addresses are valid.
        // If ANY client, then ip address should be empty.

       
        if (p_client.getName().equals("<ANY>")) {
            // For the <ANY> client the address type is never read. Instead, both address fields
            // must be blank.
            String errorMessageIPv4 = "Expecting an empty IPv4 address for this <ANY> client";
            validateEmptyIPAddress(p_client.getIpaddress(), errorMessageIPv4);
            String errorMessageIPv6 = "Expecting an empty IPv6 address for this <ANY> client";
            validateEmptyIPAddress(p_client.getIpV6address(), errorMessageIPv6);
        } else {
            // Determine what kind of IP address type is associated with this client
            String ipaddressType = p_client.getIpaddressType();
            // If ipaddressType is empty or null, then choose ipv4 for defaulting
            if (StringUtils.isBlank(ipaddressType)){
                // With no address type given, the client is treated as IPv4-only.
                ipaddressType = "0";
            }
            
            // base on address type ("0" ipv4, "1" ipv6, "2" both), check validity of the IPAddress given
            if (ipaddressType.equals("0")) {
                // valid ipv4 address must be given
                validateIpV4AddressString(p_client.getIpaddress());
                String errorMessage = "Expecting an empty IPv6 address for this client";
                validateEmptyIPAddress(p_client.getIpV6address(), errorMessage);
            } else if (ipaddressType.equals("1")) {
                // ipv6 address type is set, but the ipv4 address cannot be set by the user - a generated one is used
                
                // valid ipv6 address must be given
                validateIpV6AddressString(p_client.getIpV6address());
                // In IPv6-only mode the IPv4 field must hold a generated address starting with
                // "255.". A null value here fails with a NullPointerException from startsWith
                // rather than an InvalidArgumentException.
                validateIpV4GeneratedAddressString(p_client.getIpaddress());
            } else if (ipaddressType.equals("2")) {
                // Both types of ipaddresses are required!
                
                // valid ipv4 must be given
                validateIpV4AddressString(p_client.getIpaddress());
                
                // valid ipv6 address must be given
                validateIpV6AddressString(p_client.getIpV6address());
            } else {
                // Matching is exact, so any value other than "0", "1" or "2" lands here, including
                // one with surrounding spaces such as " 0".
                throw new InvalidArgumentException(
                        "Expecting valid IP Address Type for this client",
                        "IP_ADDRESS_TYPE_VALID");                
            }
        }
       

        // Validate the ints
        validateIntParams(new int[] { p_client.getKeepAlive() });

        // Ensure that the client name is upper case
        p_client.setName(p_client.getName().toUpperCase());

        return true;
    }

    /**
     * Returns true only for a null, empty or whitespace-only address; anything else throws with
     * the caller's message.
     */
    public static boolean validateEmptyIPAddress(String ipAddress, String errorMessage) throws InvalidArgumentException {
        // Null, "" and whitespace-only strings all count as empty.
        if (StringUtils.isBlank(ipAddress)) {
            return true;
        }
        throw new InvalidArgumentException(errorMessage, "EMPTY_IP_ADDRESS_REQUIRED");
    }
    /**
     * Verify guids for validity
     *
     * @param p_guids
     * @return
     * @throws InvalidArgumentException
     */
    public static boolean validateGUIDs(String... p_guids) throws InvalidArgumentException {
        // Only a null array is rejected. An empty array, as from a call with no arguments, returns
        // true.
        if (p_guids == null) {
            throw new InvalidArgumentException("Null GUIDs", "RADIUS_INVALID_GUIDS");
        }

        for (String guid : p_guids) {
            // Null entries are rejected explicitly, unlike the String[] overload of
            // validateGUIDObjects, which hands every entry straight to GUID.parse2.
            if (guid != null) {
                try {
                    // The parsed GUID is discarded, because the call only proves the string
                    // parses. Exceptions from parse2 other than UnknownGUIDTypeException are not
                    // translated.
                    GUID.parse2(guid);
                } catch (GUID.UnknownGUIDTypeException gutex) {
                    throw new InvalidArgumentException("Invalid GUID", "RADIUS_INVALID_GUIDS", new Object[] { guid });
                }
            }
            else{
                throw new InvalidArgumentException("Null GUID", "RADIUS_INVALID_GUIDS");
            }
        }
        return true;
    }

    /**
     * Validate the device model guid for validity from the device models table.
     *
     * @param p_client
     * @return
     * @throws InvalidArgumentException
     */

    public static boolean validateDeviceModel(RadiusClientDTO p_client)
            throws InvalidArgumentException {
        boolean found = false;

        if (p_client == null) {
            throw new InvalidArgumentException("Invalid RadiusClientDTO","RADIUS_DTO_NULL");
	}

        // isEmpty is used rather than isBlank, so a whitespace-only model passes this check. It
        // must then match a model id exactly, or it passes anyway when the domain has no models.
        if (StringUtils.isEmpty(p_client.getModel())) {
            throw new InvalidArgumentException ("Invalid RadiusClientDTO - model name cannot be empty",
			        "RADIUS_CLIENT_DTO_INVALID");
	}
        RadiusClientAdministration admin = null;
        // The administration bean is looked up from the component container on every call.
        admin = (RadiusClientAdministration)
           ComponentUtils.getBean("RadiusClientAdministration");
        List<DeviceModelDTO> dtos = null;
	
	try {
			// A malformed security domain string is reported as a GUID error. Nothing here checks
			// it for null first.
			dtos = admin.getAllDeviceModels(GUID.parse2(p_client.getSecurityDomain()));
	} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Invalid Security Domain GUID","RADIUS_INVALID_GUIDS",e);
	}
	
        // A null or empty model list accepts any model value, so validation only bites once the
        // security domain has device models defined.
        if (dtos != null && !dtos.isEmpty()) {
            for (DeviceModelDTO dto : dtos) {

                // Null entries in the list are skipped. The model string must equal the model id
                // exactly.
                if ((dto != null) && (dto.getId().equals(p_client.getModel()))) {
                    found = true;
                    break;
                }
            }

        } else {
            // There is no model, so let client creation proceed.
            found = true;
        }

        // By the time the return below is reached, found is true, so this method returns true or
        // throws.
        if (!found) {
            throw new InvalidArgumentException("Invalid RadiusClientDTO - unknown device model",
                    "INVALID_DEVICE_MODEL", new Object[] { p_client.getModel() });
        }

        return found;
    }

    /**
     * validate secrets before a client add/update
     *
     * @param p_secrets
     * @return
     * @throws InvalidArgumentException
     */
    
	public static boolean validateSecrets(String[] p_secrets)
			throws InvalidArgumentException {
		boolean status = true;

		// A null or empty array passes, and the whole array is scanned before a single exception
		// is thrown for any blank secret.
		if (p_secrets != null && p_secrets.length > 0) {

			for (String secret : p_secrets) {
				if (StringUtils.isBlank(secret)) {
					status = false;
				}
			}
		}

		if (!status) {
			// One exception covers every blank secret, and it does not say which entry failed.
			throw new InvalidArgumentException("Invalid secrets ",
					"INVALID_SECRETS");
		}

		return status;
	}
    
    /**
     * Validate WS parameter of type Integer
     *
     * @param p_params
     * @return
     * @throws InvalidArgumentException
     */
    public static boolean validateIntParams(int[] p_params) throws InvalidArgumentException {
        boolean status = false;

        if (p_params != null && p_params.length > 0) {
            for (int param : p_params) {
                // Only negative values are rejected, since every int is at most Integer.MAX_VALUE.
                // A null or empty array returns false without throwing, so callers must not treat
                // false as a failure that has already been reported.
                if ((param >= 0) && (param <= Integer.MAX_VALUE)) {
                    status = true;
                } else {
                    throw new InvalidArgumentException("Invalid Integer params", "INVALID_INTEGER",
                            new Object[] { param });
                }
            }
        }
        return status;
    }

    /**
     * Validating the order / preference value before creating a mapping obj, valid order values
     * start from '1' and accepts only Integer values greater than zero.
     *
     * @param order
     * @return
     * @throws InvalidArgumentException
     */
    public static boolean isValidOrderValue(BigInteger order) throws InvalidArgumentException {

        if (order == null) {
            // String concatenation puts "null" into the message text.
            throw new InvalidArgumentException("Invalid Order value :" + order, "INVALID_ORDER_VALUE");
        }

        // intValue keeps only the low 32 bits of the BigInteger, so the positivity test applies to
        // that truncated value. For example, 2^31 becomes Integer.MIN_VALUE and is rejected, while
        // 1 is accepted.
        if (order.intValue() > 0) {
            // Zero is rejected along with negative values, so the lowest accepted order is 1.
            return true;
        } else {
            throw new InvalidArgumentException("Invalid Order value :" + order, "INVALID_ORDER_VALUE");
        }
    }

    /**
     * Validate an IPv4 address string, else throw an exception
     *
     * @param p_ipStr
     * @return
     * @throws InvalidArgumentException
     */
    public static boolean validateIpV4AddressString(String p_ipStr) throws InvalidArgumentException {
        if (!IPV4AddressValidator.isValidIpV4(p_ipStr)) {
            throw new InvalidArgumentException("Invalid IPv4 address", "INVALID_IP_ADDRESS", new Object[]{p_ipStr});
        }
        return true;
    }
    
    /**
     * Validate an IPv6 address string, else throw an exception
     *
     * @param p_ipV6Str
     * @return
     * @throws InvalidArgumentException
     */
    public static boolean validateIpV6AddressString(String p_ipV6Str) throws InvalidArgumentException {
        if (!IPV6AddressValidator.isValidIpV6(p_ipV6Str)) {
            throw new InvalidArgumentException("Invalid IPv6 address", "INVALID_IPV6_ADDRESS", new Object[]{p_ipV6Str});
        }
        return true;
    }
    
    /**
     * This method tests to make sure the auto-generated ipv4 address begins with 255.
     * If not, the user may have typed an explicit ipv4 address, which cannot be done
     * @param p_ipV4Str
     * @return
     * @throws InvalidArgumentException
     */
    public static boolean validateIpV4GeneratedAddressString(String p_ipV4Str) throws InvalidArgumentException {
        // The value must start with "255." and also pass the normal IPv4 format check.
        if (!p_ipV4Str.startsWith("255.")) {
            throw new InvalidArgumentException("Invalid auto-generated IPv4 address", "INVALID_AUTOGEN_IP_ADDRESS", new Object[]{p_ipV4Str});
        }
        else {
            // at this point, its using a generated name
            return (validateIpV4AddressString(p_ipV4Str)); 
        }
    }

    /**
     * This is the same format test as validateIpV4AddressString, but the error code is
     * INVALID_IP_V4_ADDRESS_ATTR and the arguments include the attribute name.
     */
    public static boolean validateIpV4AddressAttr(String attrName, String attrValue)
            throws InvalidArgumentException {
    
        if (!IPV4AddressValidator.isValidIpV4(attrValue)) {
            throw new InvalidArgumentException("Invalid ipV4 address attribute", "INVALID_IP_V4_ADDRESS_ATTR", new Object[]{attrName, attrValue});
        }
        return true;
    }
    

    public static boolean validateIpV6AddressAttr(String attrName, String attrValue)
            throws InvalidArgumentException {
            
        // A blank value is rejected first, because getByName treats an empty string as the local
        // host.
        if(StringUtils.isBlank(attrValue)) {
            throw new InvalidArgumentException("Invalid ipV6 address attribute", "INVALID_IP_V6_ADDRESS_ATTR", new Object[]{attrName, attrValue});
        }
        
        if (!IPV6AddressValidator.isValidIpV6(attrValue)) {
            throw new InvalidArgumentException("Invalid ipV6 address attribute", "INVALID_IP_V6_ADDRESS_ATTR", new Object[]{attrName, attrValue});
        }
        
        try {
            // Only values that pass the IPv6 format check reach getByName, so IPv4 literals and
            // host names are rejected and no name lookup is made.
            Inet6Address.getByName(attrValue);
        }
        catch(final UnknownHostException exc) {
            throw new InvalidArgumentException("Invalid ipV6 address attribute", "INVALID_IP_V6_ADDRESS_ATTR", new Object[]{attrName, attrValue});
        }
        
        return true;
    }
    
    /**
     * Validate guids for validity
     *
     * @param p_guids
     * @return
     * @throws InvalidArgumentException
     */
    public static boolean validateGUIDObjects(String[] p_guids) throws InvalidArgumentException {
        if (p_guids == null) {
            throw new InvalidArgumentException("Invalid GUIDs", "RADIUS_INVALID_GUIDS");
        }

        // Null entries reach GUID.parse2 directly. Only UnknownGUIDTypeException becomes an
        // InvalidArgumentException, and any other exception from parse2 propagates unchanged. An
        // empty array returns true.
        for (String guid : p_guids) {
            try {
                GUID.parse2(guid);
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException("Invalid GUID", "RADIUS_INVALID_GUIDS", new Object[] { guid });
            }
        }
        return true;
    }

    /**
     * Validate guids for validity
     *
     * @param p_guids
     * @return
     * @throws InvalidArgumentException
     */
    public static boolean validateGUIDObjects(GUID[] p_guids) throws InvalidArgumentException {
        if (p_guids == null) {
            throw new InvalidArgumentException("Invalid GUIDs", "RADIUS_INVALID_GUIDS");
        }
        // Unlike the String[] overload, these GUID objects are not parsed; each only needs a
        // non-null id. An empty array returns true.
        for (GUID guid : p_guids) {
            // Rejects both a null GUID object and a GUID whose id is null.
            if (guid == null || guid != null && guid.getId() == null) {
                throw new InvalidArgumentException("Invalid GUID", "RADIUS_INVALID_GUIDS", new Object[] { guid });
            }
        }
        return true;
    }

    public static boolean validateRadiusPolicyDTO(RadiusRealmSettingsDTO p_dto, Actions p_opts)
            throws InvalidArgumentException {

        if (p_dto == null) {
            throw new InvalidArgumentException("RadiusPolicyDTO cannot be null", "RADIUS_DTO_NULL", null);
        }

        if (p_dto.getSdGuid() == null) {
            throw new InvalidArgumentException("SecurityDomain cannot be null", "SECURITY_DOMAIN_NULL", null);
        }

        // The security domain is validated before the name and profile, so a bad domain is
        // reported first.
        SecurityDomainUtil.validateSecurityDomain(p_dto.getSdGuid());

        if (StringUtils.isBlank(p_dto.getName())) {
            throw new InvalidArgumentException("Invalid RadiusPolicyDTO - RadiusPolicy name cannot be empty",
                    "RADIUS_POLICY_DTO_INVALID", new Object[] { p_dto.getName() });
        }

        String defaultProfile = p_dto.getDefaultProfile();
        if (StringUtils.isBlank(defaultProfile)) {
            throw new InvalidArgumentException("Invalid RadiusPolicyDTO -  valid RadiusProfile Name should be given",
                    "RADIUS_POLICY_DTO_INVALID", new Object[] { defaultProfile });
        }
        return true;
    }

    /**
     * This method tests to make sure that a string attribute value
     * is a valid hexadecimal number represented by a string, within range.
     * @param attrName name of the attribute
     * @param hexValueInString String containing the hexadecimal value of the attribute
     * @param maxValue maximum value that attr in this particular case can have
     * @return boolean true if valid data
     * @throws InvalidArgumentException if the value is not hexadecimal or out of range
     */
    public static boolean isHex(String attrName, String hexValueInString, long maxValue)
            throws InvalidArgumentException {
        // A "0x" prefix is not accepted. Null, or a value too large for a signed long such as
        // "ffffffffffffffff", is reported as INVALID_HEX_VALUE rather than as out of range.
        try {
            // Radix 16 parsing also accepts a leading sign, so "-1" parses and is then rejected by
            // the range check. "ff" is 255 and fits HEX1, "100" is 256 and fails it, and
            // "ffffffff" is 4294967295, which equals the 4-byte maximum.
            long tmp = Long.parseLong(hexValueInString, HEXADECIMAL_RADIX);
            return checkValidRange(attrName, hexValueInString, tmp, maxValue);
        } catch (NumberFormatException e) {
            throw new InvalidArgumentException("Invalid Hexadecimal value :" + hexValueInString, "INVALID_HEX_VALUE",
                    new Object[] { attrName, hexValueInString });
        }
    }

    /**
     * <p/>
     * This method checks to see that an attribute value is a valid decimal number within range.
     * </p>
     *
     * @param attrName name of the attribute
     * @param valueToValidate String containing the decimal value of the attribute
     * @param maxValue maximum value that attr in this particular case can have
     * @throws InvalidArgumentException if the value is not a number or out of range
     */
    public static boolean isNumeric(String attrName, String valueToValidate, long maxValue) throws InvalidArgumentException {
        try {
            // Long.parseLong accepts an optional leading sign, so "+5" is 5 and "-0" is 0, and
            // both are in range. Null, blank, embedded spaces or digits beyond the long range
            // throw NumberFormatException, so they are reported as not a number rather than as out
            // of range.
            long tmp = Long.parseLong(valueToValidate);
            return checkValidRange(attrName, valueToValidate, tmp, maxValue);
        } catch (NumberFormatException e) {
            throw new InvalidArgumentException("Not a number: " + valueToValidate, "INVALID_INTEGER_ATTR",
                    new Object[] { attrName, valueToValidate });
        }
    }

    private static boolean checkValidRange(String attrName, String attrValueInString, long value, long maxValue)
            throws InvalidArgumentException {
        // The valid range is inclusive at both ends, 0 to maxValue.
        if (value < 0 || value > maxValue) {
            // Decimal and hexadecimal values share this error key. The arguments carry the
            // attribute name, the raw string and the maximum.
            throw new InvalidArgumentException("Invalid length ", "INVALID_INTEGER_OR_HEX_ATTR_LENGTH", new Object[] {
                    attrName, attrValueInString, maxValue });

        }
        return true;
    }

    /**
     * Validating the attrValue (String attribute type). Checks that the string attribute
     * value is not blank and is no more than 253 characters in length
     *
     * @param attrName
     * @param attrValue
     * @return
     * @throws InvalidArgumentException
     */
    public static boolean isValidStringAttr(String attrName, String attrValue) throws InvalidArgumentException {

        // Whitespace-only values are rejected. Leading or trailing spaces around other text are
        // kept and count toward the length.
        if (StringUtils.isBlank(attrValue)) {
            throw new InvalidArgumentException("Invalid String attr value", "INVALID_STRING_ATTR", new Object[] {
                    attrName, attrValue });
        }
        // The length is counted in Java chars, not encoded bytes, against the 253 limit.
        if (attrValue.length() > RadiusValidators.RADIUS_ATTRIBUTE_LENGTH_MAX) {
            throw new InvalidArgumentException("Invalid String attr length", "INVALID_STRING_ATTR_LENGTH",
                    new Object[] { attrName, attrValue, RadiusValidators.RADIUS_ATTRIBUTE_LENGTH_MAX });

        }
        return true;
    }
    
    /**
     * Validate the data for a new server
     * The server must be provided.
     * The host must be specified.
     * The SD (GUID) must exist.
     * GUID (ID) must be null
     * @param server
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     */
    public static void validateAddRadiusServer(RadiusServerHBM server)
            throws InvalidArgumentException, DataNotFoundException {
        // The shared checks run first, so a null server is rejected before getId is called.
        validateRadiusServer(server);
        // This runs after the shared checks, so a new server that has an id must still have a
        // valid host and security domain before this error can appear.
        if (server.getId() != null) {
            throw new InvalidArgumentException("Can't Specify GUID for new Server (AutoGenerated)","RADIUS_SERVER_NO_GUID_ON_ADD");
        }
    }
    
    /**
     * Validate the update data for a server
     * The args (old and new server) must be provided.
     *
     * SDs must match
     * HostIDs must match
     *
     * @param oldServer presumed to be loaded from dao store
     * @param newServer presumed from new incoming data
     * @throws InvalidArgumentException
     */
    public static void validateUpdateRadiusServer(RadiusServerHBM oldServer, RadiusServerHBM newServer)
            throws InvalidArgumentException{
                
        // Both servers, their security domain ids and their hosts must be non-null, or this throws
        // a NullPointerException instead of an InvalidArgumentException.
        if ( !oldServer.getSecurityDomainId().equals(newServer.getSecurityDomainId())) {
            trace.log(Level.ERROR, "validateUpdate() SDs don't match: new=" + oldServer.getSecurityDomainId()
                    + " old=" + newServer.getSecurityDomainId());
            throw new InvalidArgumentException("Cannot change Security Domain","RADIUS_SERVER_NO_MOVE_SECDOMAIN");
        }

        // The host id is compared, not the host contents, so host fields may change while the link
        // stays the same.
        if ( !oldServer.getHost().getId().equals(newServer.getHost().getId())) {
            trace.log(Level.ERROR, "validateUpdate() Host IDs don't match: new=" + oldServer.getHost().getId()
                    + " old=" + newServer.getHost().getId());
            throw new InvalidArgumentException("Cannot change Host link","RADIUS_SERVER_NO_MOVE_HOST");
        }
    }
    
    /**
     * Shared routine for add and update validation checks.
     * @param server
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     */
    public static void validateRadiusServer(RadiusServerHBM server)
            throws InvalidArgumentException, DataNotFoundException {

        if ( server == null ) {
            throw new InvalidArgumentException("Server must be specified","RADIUS_SERVER_NO_SERVER");
        }
        
        // The host is checked before the security domain, so a server with both problems reports
        // the host error.
        validateHost(server.getHost());
        
        // This variant reports a missing security domain as DataNotFoundException.
        SecurityDomainUtil.validateSecurityDomainWithDNFE(server.getSecurityDomainId());
    }

    /**
     * Only the hostname's length is checked, not its content, so a name made of spaces passes. An
     * IP of only spaces gets past the empty test and is left to HostValidator.
     */
    public static void validateHost(Host host)
            throws InvalidArgumentException {
        
        
        //test all of the host fields to ensure validity...
        
        if ( host==null ) throw new InvalidArgumentException("Host must be specified","RADIUS_SERVER_HOST_NEEDED");
        
        // test hostname
        if( host.getName()==null || host.getName().length() <1 || host.getName().length() > 256) throw new InvalidArgumentException("Server Hostname invalid","RADIUS_SERVER_INVALID_HOSTNAME");
        
        // test ip address
        String ip = host.getPrimaryIpAddress();
        // Hostname length must be 1 to 256 characters. The IP address must be non-empty before its
        // format is checked.
        if( ip==null || ip.equals("")) throw new InvalidArgumentException("Server IP be specified","RADIUS_SERVER_INVALID_IP");
        // Additionally, test the format of the IP address
        HostValidator.validateHostAddressFormat(ip);
        
    }
    public static boolean validateRegisterRadiusServerDTO(RegisterRadiusServerDTO p_dto)
    throws InvalidArgumentException {
        if(p_dto != null) {
            // All five fields must be non-blank. Any blank field, or a null DTO, gives the same
            // error code.
            if(!(StringUtils.isBlank(p_dto.getRadiusServerHostname()) ||
               StringUtils.isBlank(p_dto.getRadiusServerIpAddress()) ||
               StringUtils.isBlank(p_dto.getRadiusServerAdminUserName()) ||
               StringUtils.isBlank(p_dto.getRadiusServerAdminPassword()) ||
               StringUtils.isBlank(p_dto.getSecurityDomainGuid()))) {
                    return true;
               }
               else {
                  throw new InvalidArgumentException("Invalid DTO", "INVALID_REGISTER_RADIUS_SERVER_DTO");
               }
        }
        else {
            throw new InvalidArgumentException("Invalid DTO", "INVALID_REGISTER_RADIUS_SERVER_DTO");
        }
    }
}
