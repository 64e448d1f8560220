package com.rsa.authmgr.internal.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusAttributeDTO;
import com.rsa.authmgr.admin.radius.data.RadiusProfileDTO;
import com.rsa.authmgr.internal.radius.jaxb.profiles.AuthenticationProfiles;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;

import java.util.List;

/**
 * This interface is responsible for getting the RadiusAdmin data from the client side
 * and creation, reading, updating and removing are also to be taken care by this class.
 * 
 */
public interface RadiusProfileAdministration {

    // Constant for the Spring Beans in the policy-hub configuration files
    public static final String BEAN_NAME = "RadiusProfileAdministration";

    /**
     * Returns the list of Checklist attributes
     * @return
     */
    public List<RadiusAttributeDTO> getCheckListAttributes(GUID securityDomainID) throws InsufficientPrivilegeException;

    /**
     * Returns the list of returnList attributes
     * @return
     */
    public List<RadiusAttributeDTO> getReturnListAttributes(GUID securityDomainID) throws InsufficientPrivilegeException;

    /**
     * This method is to create the radius profile
     * @param radiusProfile
     * @return
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws DuplicateDataException
     */
    public boolean createRadiusProfile(RadiusProfileDTO radiusProfile)
            throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException;

    /**
     * This method is for getting the list of radius profiles based on match on Strings
     * for given string columns.
     * @param securityDomainId
     * @param filter
     * @return
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     */
    public List<RadiusProfileDTO> getRadiusProfiles(GUID securityDomainId, Filter filter)
            throws InsufficientPrivilegeException, InvalidArgumentException;
    /**
     * Returns list of RadiusProfiles for a given securityDomainId
     * @param securityDomainId
     * @return
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     */
    public List<RadiusProfileDTO> getRadiusProfiles(GUID securityDomainId)
            throws InsufficientPrivilegeException, InvalidArgumentException;
    
    /**
     * Same as the filtered search, but with a cap on the number of profiles returned.
     */
    public List<RadiusProfileDTO> getRadiusProfiles(GUID securityDomainId, Filter filter,int maxResults)
            throws InsufficientPrivilegeException, InvalidArgumentException;

    /**
     * Updates an existing profile. It can throw ConcurrentUpdateException, so callers should
     * expect a conflict when the stored profile has changed since it was read.
     */
    public boolean updateRadiusProfile(RadiusProfileDTO radiusProfile)
            throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException, DataNotFoundException;

    /**
     * Deletes the profile with the given id inside the given security domain. It throws
     * DataNotFoundException when no profile matches.
     */
    public boolean deleteRadiusProfile(GUID securityDomainId, GUID radiusProfileID)
            throws InsufficientPrivilegeException, ConcurrentUpdateException, DataNotFoundException;

    /**
     * Returns one profile by id within the security domain. It throws DataNotFoundException
     * instead of returning null when there is no match.
     */
    public RadiusProfileDTO lookupRadiusProfile(GUID securityDomainId, GUID radiusProfileId)
            throws InsufficientPrivilegeException, DataNotFoundException;
    
    /**
     * This method is to enforce consistency in updates for Radius Profiles between AM DB and SBR DB. 
     * @param securityDomainId
     * @param autoSync
     * @return
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws DuplicateDataException
     * @throws DataNotFoundException
     * @throws ConcurrentUpdateException
     */
    public List<RadiusProfileDTO> synchronizeRadiusProfiles(GUID securityDomainId, boolean autoSync)
            throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException, DataNotFoundException, ConcurrentUpdateException;
    
    
    /**
     * This method will convert the xml to java object.
     * @param xml
     * @return
     */
    public AuthenticationProfiles convertFromXML(String xml);
    
    
    /**
     * Attribute value types, each tied to the type name SBR uses for it. toString returns the SBR
     * name rather than the constant name, so Enum.valueOf(toString()) does not round-trip. Use
     * resolveEnum to map a stored string back.
     */
    public static enum RadiusAttributeTypes {
        /**
         * Every type name must stay unique when case is ignored. resolveEnum returns the first
         * match in declaration order, so a clash would shadow the later constant.
         */
        IP_ADDRESS_TYPE("ipAddress"),IPX_ADDRESS_TYPE("ipxAddress"),IPX_ADDRESS_POOL("ipxaddr-pool"),IPX_ADDRESS_POOL_1("ipxAddressPool"),IP_ADDRESS_POOL_TYPE(
                "ipAddressPool"),IPV6_ADDR(
                        "ipv6addr"),IPV6_PREFIX("ipv6prefix"),IPV6_INTERFACE("ipv6interface"),IPV6_ADDRESS("ipV6Address"),INTEGER_TYPE("integer"),INT1_TYPE(
                                "int1"),INT2_TYPE("int2"),INT4_TYPE("int4"),HEXADECIMAL_TYPE("hexadecimal"),HEX1_TYPE("hex1"),HEX2_TYPE("hex2"),HEX4_TYPE("hex4"),STRING_TYPE(
                                        "string"),STRINGNZ_TYPE("stringnz"),TIME_TYPE("time"),CONSTANT("constant"),UNKNOWN_TYPE("unknown");

        /**
         * The SBR type string, as stored in the database and sent to SBR.
         */
        private String sbrProvideTypeName;

        /**
         * Each constant is built with its SBR type name, which is the only state it holds.
         */
        private RadiusAttributeTypes( String sbrProvideTypeName ) {
            this.sbrProvideTypeName = sbrProvideTypeName;
        }

        /**
         * Returns the same value as toString.
         */
        public String getSbrProvideTypeName() {
            return sbrProvideTypeName;
        }

        /**
         * Returns the SBR type name, so string concatenation and logging show values such as
         * "ipv6prefix" rather than IPV6_PREFIX.
         */
        public String toString() {
            return sbrProvideTypeName;
        }

        /**
         * resolve the enum through the database String value
         * 
         * @param sbrAttrType
         * @return SBRAttrType enum or unknown if no enum has such string
         */
        public static RadiusAttributeTypes resolveEnum(String sbrAttrType) {
            // Walks the constants in declaration order. The first one whose SBR name matches wins.
            for (RadiusAttributeTypes soFarLearnedSBRAttrTypes : RadiusAttributeTypes.values()) {
                // The match ignores case, so "IPAddress" resolves to IP_ADDRESS_TYPE. A null
                // argument matches nothing, because equalsIgnoreCase(null) is false.
                if (soFarLearnedSBRAttrTypes.getSbrProvideTypeName().equalsIgnoreCase(sbrAttrType))
                    return soFarLearnedSBRAttrTypes;
            }

            // Unrecognised or null input never throws. It falls back to UNKNOWN_TYPE, the same
            // constant that the literal "unknown" resolves to.
            return UNKNOWN_TYPE;
        }
    }
}
