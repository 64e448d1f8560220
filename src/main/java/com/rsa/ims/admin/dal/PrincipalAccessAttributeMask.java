package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.dal.AuthenticatorBitSetHelper;
import com.rsa.ims.components.ComponentUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Chooses which principal attributes a query loads and fills the DTOs from a ResultSet in the
 * matching column order. The mask is split into core, system, extended and intrinsic parts, each
 * with a parallel array of setters.
 */
public class PrincipalAccessAttributeMask implements Serializable {

	/**
	 * Kept at 1, so streams written earlier still load as long as the non-transient fields stay
	 * compatible; readObject rebuilds everything transient.
	 */
	private static final long serialVersionUID = 1L;

	public static final String CORE_ATTRIBUTES = "CORE_ATTRIBUTES";
	public static final String SYSTEM_ATTRIBUTES = "SYSTEM_ATTRIBUTES";
	/**
	 * Alone in a mask, this token makes setMask restore the defaults. Mixed with other names, it
	 * expands through specialTokenMap to every core and system name.
	 */
	public static final String ALL_ATTRIBUTES = "ALL_ATTRIBUTES";
	/**
	 * This token and ALL_INTRINSIC_ATTRIBUTES are not in specialTokenMap. splitMask expands them
	 * to the names authorized by this instance's attribute definitions, which is nothing without
	 * definitions.
	 */
	public static final String ALL_EXTENDED_ATTRIBUTES = "ALL_EXTENDED_ATTRIBUTES";
	public static final String ALL_INTRINSIC_ATTRIBUTES = "ALL_INTRINSIC_ATTRIBUTES";
	
	// Special attributes require special handling
	private static final Class<?>[] specialTypes = new Class[] { GUID.class };
	/**
	 * The core and system type, field and method arrays are parallel: index i of each describes
	 * the same attribute. The static block asserts that their lengths match.
	 */
	private static final Class<?>[] coreTypes = PrincipalAccessDTO.DEFAULT_CORE_TYPES;
	/**
	 * System types and names come from PrincipalDataAccessDTO, the class whose setters the system
	 * table holds.
	 */
	private static final Class<?>[] systemTypes = PrincipalDataAccessDTO.SYSTEM_ATTRIBUTE_TYPES;
	
	/**
	 * These names pair by index with DEFAULT_SPECIAL_FIELDS, so "ID" is filled through setGuid
	 * with a GUID argument.
	 */
	private static final String[] specialSetMethodNames = { "setGuid" };  
	/**
	 * Order must match DEFAULT_CORE_FIELDS and coreTypes, both taken from PrincipalAccessDTO.
	 */
	private static final String[] coreSetMethodNames = { "setCertDN", "setEmail", "setFirstName", "setMiddleName", "setLastName", "setUserID", "setPassword", "setIdSourceDescription" };
	/**
	 * Order must match DEFAULT_SYSTEM_FIELDS and systemTypes. An entry moved here but not there
	 * binds a field to the wrong setter.
	 */
	private static final String[] systemSetMethodNames = { "setRowVersion", "setLastUpdatedBy", "setLastUpdatedOn", "setIdentitySourceId", "setIdentitySourceKey", "setOwnerId", "setStartDate", "setExpirationDate", "setRegistrationFlag", "setUserID", "setLastLogin", "setEnabled", "setImpersonatableFlag", "setImpersonatorFlag", "setFailPasswordCount", "setFailPasswordDate", "setFailEmergencyCount", "setFailEmergencyDate", "setChangePasswordFlag", "setChangePasswordDate", "setLockoutFlag", "setExpireLockoutDate", "setEmergencyLockoutFlag", "setExpireEmergencyLockoutDate", "setNotes", "setAuthenticators", "setAdministrator", "setExuid", "setSecurityQuestionsAnswerString", "setSecurityQuestionsRequiredAuthn", "setSecurityQuestionsRequiredReg", "setSecurityQuestionsLocaleLanguage", "setSecurityQuestionsLocaleCountry", "setSecurityQuestionsLocaleVariant", "setSecurityQuestionsReset", "setFirstRBAuthenticationDate", "setLastUsedSecondaryAuth" };
	private static final String[] specialGetMethodNames = { "getGuid" };  
	private static final String[] coreGetMethodNames = { "getCertDN", "getEmail", "getFirstName", "getMiddleName", "getLastName", "getUserID", "getPassword", "getIdSourceDescription" };
	/**
	 * Boolean attributes use "is" getters, so these names cannot be derived from the setter names.
	 */
	private static final String[] systemGetMethodNames = { "getRowVersion", "getLastUpdatedBy", "getLastUpdatedOn", "getIdentitySourceId", "getIdentitySourceKey", "getOwnerId", "getStartDate", "getExpirationDate", "isRegistrationFlag", "getUserID", "getLastLogin", "isEnabled", "isImpersonatableFlag", "isImpersonatorFlag", "getFailPasswordCount", "getFailPasswordDate", "getFailEmergencyCount", "getFailEmergencyDate", "isChangePasswordFlag", "getChangePasswordDate", "isLockoutFlag", "getExpireLockoutDate", "isEmergencyLockoutFlag", "getExpireEmergencyLockoutDate", "getNotes", "getAuthenticators", "isAdministrator", "getExuid", "getSecurityQuestionsAnswerString", "getSecurityQuestionsRequiredAuthn", "getSecurityQuestionsRequiredReg", "getSecurityQuestionsLocaleLanguage", "getSecurityQuestionsLocaleCountry", "getSecurityQuestionsLocaleVariant", "getSecurityQuestionsReset", "getFirstRBAuthenticationDate", "getLastUsedSecondaryAuth"};
	
	/**
	 * These public arrays are the DTO arrays themselves. specialTokenMap and setDefaultMasks hand
	 * out the same references, so changing an element changes every default mask.
	 */
	public static final String[] DEFAULT_CORE_FIELDS = PrincipalAccessDTO.DEFAULT_CORE;
	public static final String[] DEFAULT_SYSTEM_FIELDS = PrincipalDataAccessDTO.SYSTEM_ATTRIBUTES;
	/**
	 * Registered in the PrincipalAccessDTO setter table and the CORE group, so setCoreMask and
	 * setMask accept "ID".
	 */
	public static final String[] DEFAULT_SPECIAL_FIELDS = { "ID" };

	/** The following maps do not need to be serializable. */
	private static Map<String, Method> getMethodTable = new HashMap<String, Method>();
	/**
	 * Setters keyed by attribute name. The right table depends on which DTO class declares the
	 * setter.
	 */
	private static Map<String, ResultSetSetter> principalAccessDTOSetterTable = new HashMap<String,ResultSetSetter>(); 
	/**
	 * Only system names are registered here. Intrinsic masks are also resolved against this table,
	 * so an intrinsic name with no entry gets a null setter, and fillDto then returns false for
	 * that group.
	 */
	private static Map<String, ResultSetSetter> principalDataAccessDTOSetterTable = new HashMap<String,ResultSetSetter>();
	@SuppressWarnings("unused")
	private static Map<String, Class<?>> fieldTypeTable = new HashMap<String, Class<?>>();

	/**
	 * Sets of AttrGroup are TreeSets, so they iterate in this declaration order.
	 */
	public enum AttrGroup {
		CORE, SYSTEM, EXTENDED, INTRINSIC,
	};
	/**
	 * An attribute may belong to more than one group, because core and system both list
	 * setUserID/getUserID.
	 */
	private static Map<String, Set<AttrGroup>> attrGroupMap = new HashMap<String, Set<AttrGroup>>();

	/**
	 * The values are arrays shared with the static fields. Nothing may change them in place, since
	 * setDefaultMasks uses them directly as masks.
	 */
	private static Map<String, String[]> specialTokenMap = new HashMap<String, String[]>();

	static {
		// Every parallel array must have the same length. Otherwise populateAttributeTables pairs
		// names with the wrong methods, or indexes past an array end.
		assert DEFAULT_SPECIAL_FIELDS.length == specialSetMethodNames.length && 
				DEFAULT_SPECIAL_FIELDS.length == specialGetMethodNames.length &&
				DEFAULT_SPECIAL_FIELDS.length == specialTypes.length;
		// These asserts run only with assertions enabled (-ea); otherwise a length mismatch is not
		// caught here.
		assert DEFAULT_CORE_FIELDS.length == coreSetMethodNames.length && 
				DEFAULT_CORE_FIELDS.length == coreGetMethodNames.length && 
				DEFAULT_CORE_FIELDS.length == coreTypes.length;
		assert DEFAULT_SYSTEM_FIELDS.length == systemSetMethodNames.length && 
				DEFAULT_SYSTEM_FIELDS.length == systemGetMethodNames.length && 
				DEFAULT_SYSTEM_FIELDS.length == systemTypes.length;

		// The setter tables are built first. Every constructor and readObject resolve setters from
		// them.
		populateAttributeTables(PrincipalAccessDTO.class, 
				DEFAULT_SPECIAL_FIELDS, specialTypes, specialSetMethodNames, specialGetMethodNames);
		// getMethodTable and fieldTypeTable are shared by all three calls, so for a name listed in
		// both core and system, the system entry, put last, is kept. Setters stay apart because
		// core and system use different tables.
		populateAttributeTables(PrincipalAccessDTO.class, 
				DEFAULT_CORE_FIELDS, coreTypes, coreSetMethodNames, coreGetMethodNames);
		populateAttributeTables(PrincipalDataAccessDTO.class, 
				DEFAULT_SYSTEM_FIELDS, systemTypes, systemSetMethodNames, systemGetMethodNames);

		// Special fields count as core, so "ID" is split into the core mask.
		populateGroupMap(AttrGroup.CORE, DEFAULT_SPECIAL_FIELDS);
		populateGroupMap(AttrGroup.CORE, DEFAULT_CORE_FIELDS);
		populateGroupMap(AttrGroup.SYSTEM, DEFAULT_SYSTEM_FIELDS);
		
		// Runs after the tables are filled. The token arrays are the default masks that
		// setDefaultMasks turns into setters.
		initSpecialTokensMap();
	}

	/** Maps intrinsics from keys specified in the mask to returned keys needed by client */ 
	private Map<String,String> intrinsicMappings = new HashMap<String, String>();

	/**
	 * A null mask means the group is not loaded. Its setters are then null too, and fillDto
	 * returns false for it.
	 */
	private String[] coreMask = null;
	/**
	 * The setter arrays are transient because Method is not serializable. readObject rebuilds them
	 * from the string masks.
	 */
	private transient ResultSetSetter[] coreMaskSetters = null;
	private String[] systemMask = null;
	private transient ResultSetSetter[] systemMaskSetters = null;
	private String[] extendedMask = null;
	private transient ResultSetSetter[] extendedMaskSetters = null;
	private String[] intrinsicMask = null;
	private transient ResultSetSetter[] intrinsicMaskSetters = null;

	/**
	 * Per-instance copy of the static group map. initAttrMap adds this instance's extended and
	 * intrinsic definitions to it.
	 */
	private Map<String, Set<AttrGroup>> attrMap = new HashMap<String, Set<AttrGroup>>(attrGroupMap.size());

	/**
	 * Both sets are filled only from definitions given to the constructor. Without them, the
	 * ALL_EXTENDED_ATTRIBUTES and ALL_INTRINSIC_ATTRIBUTES tokens select nothing.
	 */
	private Set<String> authorizedExtendedAttrs = new HashSet<String>();
	private Set<String> authorizedIntrinsicAttrs = new HashSet<String>();
	
	/**
	 * Constructs a new PrincipalAccessAttributeMask object.
	 */
	public PrincipalAccessAttributeMask() { 
		// attrMap must be filled before any mask is set, because masks are filtered through it.
		initAttrMap(null); 
		// Defaults cover core and system only; extended and intrinsic masks stay null.
		setDefaultMasks();
	}

	/**
	 * Copy constructor
	 * @param mask
	 * @throws IllegalArgumentException
	 */
	public PrincipalAccessAttributeMask(PrincipalAccessAttributeMask mask) {
		if (mask == null) {
			throw new IllegalArgumentException("Mask cannot be null");
		}
		// The copy shares the Set<AttrGroup> values with the source. No method here changes those
		// sets after they are put, so the sharing is not visible.
		this.attrMap = new HashMap<String, Set<AttrGroup>>(mask.attrMap);
		this.authorizedExtendedAttrs = new HashSet<String>(mask.authorizedExtendedAttrs);
		this.authorizedIntrinsicAttrs = new HashSet<String>(mask.authorizedIntrinsicAttrs);
		
		// The maps, sets and arrays are copied so later changes to either mask do not reach the
		// other. The setters themselves are stateless and are shared.
		intrinsicMappings = new HashMap<String,String>(mask.intrinsicMappings);
		
		// A null mask or setter array in the source stays null in the copy.
		if (mask.coreMask != null) {
			this.coreMask = mask.coreMask.clone();
		}
		if (mask.coreMaskSetters != null) {
			this.coreMaskSetters = mask.coreMaskSetters.clone();
		}
		if (mask.extendedMask != null) {
			this.extendedMask = mask.extendedMask.clone();
		}
		if (mask.extendedMaskSetters != null) {
			this.extendedMaskSetters = mask.extendedMaskSetters.clone();
		}
		if (mask.intrinsicMask != null) {
			this.intrinsicMask = mask.intrinsicMask.clone();
		}
		if (mask.intrinsicMaskSetters != null) {
			this.intrinsicMaskSetters = mask.intrinsicMaskSetters.clone();
		}
		if (mask.systemMask != null) {
			this.systemMask = mask.systemMask.clone();
		}
		if (mask.systemMaskSetters != null) {
			this.systemMaskSetters = mask.systemMaskSetters.clone();
		}
	}

	/**
	 * Constructs a new PrincipalAccessAttributeMask object.
	 * @param mask String array representing the set of desired attributes.
	 */
	public PrincipalAccessAttributeMask(String[] mask) {
		// Without definitions only default names are known, so extended and intrinsic masks end up
		// null whatever names are given.
		initAttrMap(null);
		setMask(mask);
	}

	/**
	 * Constructs a new PrincipalAccessAttributeMask object.
	 * @param mask String array representing the set of desired attributes.
	 * @param attrDefs set of attribute definitions 
	 */
	public PrincipalAccessAttributeMask(String[] mask, Set<AttributeDefinition> attrDefs) {
		// initAttrMap must run before setMask, since splitting reads attrMap and the authorized
		// sets it fills.
		initAttrMap(attrDefs);
		this.setMask(mask);
	}

	/**
	 * Rebuilds the transient setter arrays after deserialization.
	 * @param in The input stream from which the class is deserialized
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The masks are restored first; the transient setters are then rebuilt from them.
		in.defaultReadObject();
		// Each group must use the same table here as in the setXxxMask methods and splitMask. The
		// static initializer has built the tables before any instance can be read.
		this.coreMaskSetters = makeSetterMask(principalAccessDTOSetterTable, this.coreMask);
		this.systemMaskSetters = makeSetterMask(principalDataAccessDTOSetterTable, this.systemMask);
		this.extendedMaskSetters = makeSetterMask(principalAccessDTOSetterTable, this.extendedMask);
		this.intrinsicMaskSetters = makeSetterMask(principalDataAccessDTOSetterTable, this.intrinsicMask);
	}
	
	@Override
	public boolean equals(Object obj) {
		// reflectionEquals skips transient fields, so the setter arrays are not compared, in line
		// with hashCode. Arrays are compared by content.
		return EqualsBuilder.reflectionEquals(this, obj);
	}
	
	@Override
	public int hashCode() {
		// Setter arrays are left out because they derive from the masks.
		HashCodeBuilder hcb = new HashCodeBuilder(3245631, 1468569);
		// HashCodeBuilder hashes array elements, so masks with equal content hash alike. The
		// builder requires both seeds to be odd, as they are.
		hcb.append(coreMask);
		hcb.append(systemMask);
		hcb.append(extendedMask);
		hcb.append(intrinsicMask);
		hcb.append(intrinsicMappings);
		hcb.append(attrMap);
		hcb.append(authorizedExtendedAttrs);
		hcb.append(authorizedIntrinsicAttrs);
		return hcb.toHashCode();
	}
	@Override
	public String toString() {
		// With transients excluded, the output shows the string masks but not the setter arrays.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE, false);
	}
	/**
	 * Sets the mask to the provided core mask
	 * @param cmask core mask
	 */
	public void setCoreMask(String[] cmask) {
		// Names outside CORE are dropped, and the result is sorted. A non-null input yields a
		// possibly empty array, never null.
		coreMask = filterAttributesByGroup(cmask, AttrGroup.CORE);
		// Only the core mask changes. A null input clears it, and its setters become null.
		coreMaskSetters = makeSetterMask(principalAccessDTOSetterTable, coreMask);
	}

	/**
	 * Sets the mask to the provided system mask
	 * @param smask system mask
	 */
	public void setSystemMask(String[] smask) {
		systemMask = filterAttributesByGroup(smask, AttrGroup.SYSTEM);
		systemMaskSetters = makeSetterMask(principalDataAccessDTOSetterTable, systemMask); 
	}

	/**
	 * Sets the mask to the provided extended attribute mask
	 * @param emask extended attribute mask
	 */
	public void setExtendedMask(String[] emask) {
		extendedMask = filterAttributesByGroup(emask, AttrGroup.EXTENDED);
		// Extended names are resolved in the PrincipalAccessDTO table, which holds only the
		// special and core names, so other extended names get null setters.
		extendedMaskSetters = makeSetterMask(principalAccessDTOSetterTable, extendedMask);
	}

	/**
	 * Sets the mask to the given intrinsic mask
	 * @param imask intrinsic mask
	 */
	public void setIntrinsicMask(String[] imask) {
		intrinsicMask = filterAttributesByGroup(imask, AttrGroup.INTRINSIC);
		intrinsicMaskSetters = makeSetterMask(principalDataAccessDTOSetterTable, intrinsicMask);
	}
	
	/**
	 * Sets the mask to the provided mask, breaking up
	 * into multiple masks as needed.
	 * @param mask the mask
	 */
	public void setMask(String[] mask) {
		// A null mask, or exactly {ALL_ATTRIBUTES}, restores the core and system defaults.
		// Extended and intrinsic masks are left as they were.
		if (mask == null || (mask.length == 1 && mask[0].equals(ALL_ATTRIBUTES))) {
			// Extended and intrinsic masks set earlier therefore keep loading after a reset.
			setDefaultMasks();
			return;
		}
		// Special tokens are expanded first, so group tokens such as CORE_ATTRIBUTES reach
		// splitMask as plain attribute names.
		splitMask(expandSpecialTokens(mask));
	}

	/**
	 * @return the current core mask
	 */
	public String[] getCoreMask() {
		// Returns the internal array. After defaults it is the shared DEFAULT_CORE_FIELDS array,
		// so callers must not change its elements.
		return coreMask;
	}

	/**
	 * @param map
	 * @return mapped core mask
	 */
	public String[] getMappedCoreMask(Map<String, String> map) {
		// Returns a new array, or null for a null mask. A null map throws NullPointerException
		// when the mask is not null.
		return mapTokens(coreMask, map);
	}

	/**
	 * @return the current system mask
	 */
	public String[] getSystemMask() {
		return systemMask;
	}

	/**
	 * @param map
	 * @return mapped system mask
	 */
	public String[] getMappedSystemMask(Map<String, String> map) {
		return mapTokens(systemMask, map);
	}

	/**
	 * @return the extended mask
	 */
	public String[] getExtendedMask() {
		return extendedMask;
	}

	/**
	 * @return the intrinsic mask
	 */
	public String[] getIntrinsicMask() {
		return intrinsicMask;
	}

	/**
	 * @param map
	 * @return mapped extended mask
	 */
	public String[] getMappedExtendedMask(Map<String, String> map) {
		return mapTokens(extendedMask, map);
	}

	/**
	 * @return mapped intrinsic mask
	 */
	public String[] getMappedIntrinsicMask() {
		// Intrinsic names are mapped through this instance's own mappings. The other mapped
		// getters take a map from the caller.
		return mapTokens(intrinsicMask, intrinsicMappings);
	}

	/**
	 * Fills PrincipalAccessDTO with core attributes.
	 * @param rs ResultSet from which data values should be retrieved
	 * @param dto PrincipalAccessDTO object to be filled
	 * @param startIndex
	 * @return true on success; false on failure
	 */
	public boolean setCoreDtoAttributes(ResultSet rs, PrincipalAccessDTO dto, int startIndex) {
		// startIndex is the 1-based column of the first masked attribute. The mask's setters read
		// consecutive columns from there.
		return fillDto(rs, dto, startIndex, coreMaskSetters);
	}

	/**
	 * Fills PrincipalDataAccessDTO with system attributes.
	 * @param rs ResultSet from which data values should be retrieved
	 * @param dto PrincipalDataAccessDTO object to be filled
	 * @param startIndex
	 * @return true on success; false on failure
	 */
	public boolean setSystemDtoAttributes(ResultSet rs, PrincipalDataAccessDTO dto, int startIndex) {
		// System and intrinsic setters target PrincipalDataAccessDTO, and core and extended ones
		// target PrincipalAccessDTO, matching the tables they were taken from.
		return fillDto(rs, dto, startIndex, systemMaskSetters);
	}

	/**
	 * Fills PrincipalAccessDTO with extended attributes.
	 * @param rs ResultSet from which data values should be retrieved
	 * @param dto PrincipalAccessDTO object to be filled
	 * @param startIndex
	 * @return true on success; false on failure
	 */
	public boolean setExtendedDtoAttributes(ResultSet rs, PrincipalAccessDTO dto, int startIndex) {
		return fillDto(rs, dto, startIndex, extendedMaskSetters);
	}
	
	/**
	 * Fills PrincipalDataAccessDTO with intrinsic attributes.
	 * @param rs ResultSet from which data values should be retrieved
	 * @param dto PrincipalDataAccessDTO object to be filled
	 * @param startIndex
	 * @return true on success; false on failure
	 */
	public boolean setIntrinsicDtoAttributes(ResultSet rs, PrincipalDataAccessDTO dto, int startIndex) {
		return fillDto(rs, dto, startIndex, intrinsicMaskSetters);
	}

	/**
	 * Sets intrinsic attribute mappings
	 * 
	 * @param map
	 *            Map of mappings from key to token
	 */
	public void setIntrinsicMappings(Map<String, String> map) {
		// The map is stored as given, not copied.
		intrinsicMappings = map;
	}

	/**
	 * @return intrinsic mappings
	 */
	public Map<String, String> getIntrinsicMappings() {
		// Returns the live map, so changes by the caller alter how getMappedIntrinsicMask maps
		// names.
		return intrinsicMappings;
	}
	
	/**
	 * Sets masks to default values
	 */
	private void setDefaultMasks() {
		// These are the shared static token arrays themselves, not copies.
		coreMask = specialTokenMap.get(CORE_ATTRIBUTES);
		// As with coreMask, systemMask is then the shared static array.
		systemMask = specialTokenMap.get(SYSTEM_ATTRIBUTES);
		coreMaskSetters = makeSetterMask(principalAccessDTOSetterTable, coreMask);
		systemMaskSetters = makeSetterMask(principalDataAccessDTOSetterTable, systemMask);
	}
	
	/**
	 * Fills DTO with values from ResultSet for mask.
	 * @param rs ResultSet from which data values should be retrieved
	 * @param dto Object to be filled
	 * @param startIndex
	 * @param mask Array of getters/setters.
	 * @return true on success; false on failure
	 */
	private static boolean fillDto(ResultSet rs, Object dto, int startIndex, ResultSetSetter[] mask) {
		try {
			// The last column read is startIndex + mask.length - 1. For example, startIndex 5 with
			// 3 setters reads columns 5, 6 and 7, so at least 7 columns are required. A null mask,
			// meaning an empty group, also returns false.
			if (rs == null || dto == null || mask == null
					|| rs.getMetaData().getColumnCount() < startIndex + mask.length - 1)
				return false;
		} catch (SQLException se) {
			return false;
		}

		// Checked only with -ea. Otherwise a wrong DTO type makes invoke throw
		// IllegalArgumentException, which the loop turns into false.
		assert dto instanceof PrincipalAccessDTO || dto instanceof PrincipalDataAccessDTO;

		int ii = 0;
        // Columns are consumed in mask order, which is sorted by name. The SELECT must list the
        // columns in that same order.
        for (ResultSetSetter setter : mask) {
            try {
                // ii advances only after a successful set. Any failure returns false and leaves
                // the DTO partly filled.
                setter.set(dto, rs, startIndex + ii);
                ii++;
            } catch (SQLException se) {
                return false;
            } catch (Exception e) {
                // This also catches runtime exceptions, such as a NullPointerException from a null
                // setter entry or an IllegalArgumentException from invoke.
                return false;
            }
        }
		return true;
	}

	/**
	 * Splits attribute mask into separate core, system, extended and intrinsic
	 * attribute masks and stores method reference arrays.
	 * @param mask Mask to be split
	 */
	private void splitMask(String[] mask) 	{

		// TreeSets remove duplicates and sort the names. The resulting order is the column order
		// fillDto expects.
		Set<String> coreAttrs = new TreeSet<String>();
		Set<String> systemAttrs = new TreeSet<String>();
		Set<String> extendedAttrs = new TreeSet<String>();
		Set<String> intrinsicAttrs = new TreeSet<String>();
		
        // The input comes from expandSpecialTokens, so it is already sorted and free of
        // duplicates.
        for (String s : mask) {
            // A name in several groups, such as USER_ID in core and system, goes into each
            // matching mask.
            Set<AttrGroup> grp = attrMap.get(s);
            if (grp != null) {
                for (AttrGroup g : grp) {
                    switch (g) {
                        case CORE:
                            coreAttrs.add(s);
                            break;
                        case SYSTEM:
                            systemAttrs.add(s);
                            break;
                        case EXTENDED:
                            extendedAttrs.add(s);
                            break;
                        case INTRINSIC:
                            intrinsicAttrs.add(s);
                    }
                }
            } else {
                // The ALL_* tokens expand only to attributes authorized through the definitions
                // passed to the constructor. Other unknown names are dropped without notice.
                if (ALL_INTRINSIC_ATTRIBUTES.equals(s)) { // if mask asks for
                    // all intrinsics, add authorized
                    // intrinsics
                    intrinsicAttrs.addAll(authorizedIntrinsicAttrs);
                } else if (ALL_EXTENDED_ATTRIBUTES.equals(s)) { // if mask asks for
                    // all extended attrs, add authorized extended attrs
                    extendedAttrs.addAll(authorizedExtendedAttrs);
                }
            }
        }
		// A zero-length template makes toArray allocate an array of the right size.
		String[] aTemplate = new String[0];
		// An empty group becomes null rather than an empty array, and fillDto then returns false
		// for that group.
		coreMask = coreAttrs.isEmpty() ? null : coreAttrs.toArray(aTemplate);
		systemMask = systemAttrs.isEmpty() ? null : systemAttrs.toArray(aTemplate);
		extendedMask = extendedAttrs.isEmpty() ? null : extendedAttrs.toArray(aTemplate);
		intrinsicMask = intrinsicAttrs.isEmpty() ? null : intrinsicAttrs.toArray(aTemplate); 
		
		coreMaskSetters = makeSetterMask(principalAccessDTOSetterTable, coreMask);
		systemMaskSetters = makeSetterMask(principalDataAccessDTOSetterTable, systemMask);
		extendedMaskSetters = makeSetterMask(principalAccessDTOSetterTable, extendedMask);
		intrinsicMaskSetters = makeSetterMask(principalDataAccessDTOSetterTable, intrinsicMask);
	}

	/**
	 * Converts mask into an array of ResultSetSetters using the given table.
	 * @param table map of Setters
	 * @param mask mask to be processed
	 * @return Array of ResultSetSetters of same size as the given mask
	 */
	private ResultSetSetter[] makeSetterMask(Map<String, ResultSetSetter> table, String[] mask) {
		// A null mask gives null setters. A name missing from the table gives a null entry at that
		// index.
		if (mask == null) 
			return null;
		
        // Setter i pairs with mask name i, so it reads column startIndex + i.
        ResultSetSetter[] setters = new ResultSetSetter[mask.length];
        for (int i = 0; i < mask.length; i++) {
            setters[i] = table.get(mask[i]);
        }
		return setters;
	}

	/**
	 * Filters the given attribute mask so that the returned mask
	 * only contains attributes in the given attribute group
	 * @param mask the mask to be filtered
	 * @param grp the attribute group
	 * @return filtered array
	 */
	private String[] filterAttributesByGroup(String[] mask, AttrGroup grp) {
		// Names not in attrMap or not in grp are dropped.
		if (mask == null)
			return null;
		
		Set<String> result = new TreeSet<String>();
        for (String s : mask) {
            Set<AttrGroup> ag = attrMap.get(s);
            if (ag != null) {
                if (ag.contains(grp)) {
                    result.add(s);
                }
            }
        }
		// Unlike in splitMask, an empty result stays an empty array. fillDto then returns true
		// without reading any column, because the column check needs only startIndex - 1 columns.
		return result.toArray(new String[0]);
	}
	
	/**
	 * Expands any special tokens in an attribute mask.
	 * @param mask String[] to be examined
	 * @return Processed array.
	 */
	private static String[] expandSpecialTokens(String[] mask){
		// Duplicates are removed and names sorted. Names that are not tokens pass through
		// unchanged.
		Set<String> expandedMask = new TreeSet<String>();
        for (String s : mask) {
            String[] eSet = specialTokenMap.get(s);
            if (eSet != null) {
                // Expansions are not expanded again, so a token inside an expansion stays a plain
                // name.
                expandedMask.addAll(Arrays.asList(eSet));
            } else {
                // A null name throws NullPointerException here, because a TreeSet with natural
                // ordering rejects null.
                expandedMask.add(s);
            }
        }
		return expandedMask.toArray(new String[0]);
	}

	/**
	 * Applies the given mapping to the given set of tokens
	 * 
	 * @param in
	 *            The set of tokens to be mapped
	 * @param map
	 *            The mapping to be applied
	 * @return The mapped set of tokens
	 */
	private static String[] mapTokens(String[] in, Map<String, String> map) {
		// The input is copied before mapping, so the stored mask is never changed. Names with no
		// mapping keep their own name.
		if (in == null)
			return null;
		String[] out = new String[in.length];
		System.arraycopy(in, 0, out, 0, out.length);
		for (int ii = 0; ii < out.length; ++ii) {
			String altName = map.get(out[ii]);
			if (altName != null) {
				out[ii] = altName;
			}
		}
		return out;
	}

	/**
	 * Copies the default groups, then adds each definition's name under INTRINSIC or EXTENDED.
	 * Intrinsic wins if a definition is both.
	 */
	private void initAttrMap(Set<AttributeDefinition> attrDefs) {
		// putAll shares the static Set values. Names replaced below get new sets, so the static
		// map is never changed.
		attrMap.putAll(attrGroupMap);
		
		if (attrDefs == null) 
			return;
		
        for (AttributeDefinition def : attrDefs) {
            Set<AttrGroup> s = new TreeSet<AttrGroup>();

            if (def.isIntrinsic()) {
                s.add(AttrGroup.INTRINSIC);
                // If two definitions share a name, attrMap keeps the last one's group, but the
                // name can stay in both authorized sets.
                authorizedIntrinsicAttrs.add(def.getName());
            } else if (def.isExtendedAttribute()) {
                s.add(AttrGroup.EXTENDED);
                authorizedExtendedAttrs.add(def.getName());
            } else {
                // Definitions that are neither intrinsic nor extended are ignored, since the
                // defaults already cover them.
                continue;
            }
            // A definition whose name matches a default attribute replaces that attribute's groups
            // for this instance.
            attrMap.put(def.getName(), s);
        }
	}

	/**
	 * Populates static tables with the attributes for the corresponding DTO class.
	 * @param c DTO class for which to build tables
	 * @param names Attribute names
	 * @param types Attribute types
	 * @param setMethodNames names of set methods 
	 * @param getMethodNames names of get methods
	 */
	private static void populateAttributeTables(Class<?> c, String[] names, Class<?>[] types, String[] setMethodNames, String[] getMethodNames)
	{
		assert c != null;
		assert names.length == types.length;
		assert names.length == setMethodNames.length;
		assert names.length == getMethodNames.length;
		assert c == PrincipalAccessDTO.class || c == PrincipalDataAccessDTO.class;
		
		Map<String, ResultSetSetter> table;
		// Anything other than PrincipalAccessDTO is put into the data-access table. The assert
		// above limits c to the two DTO classes.
		if (c == PrincipalAccessDTO.class) {
			table = principalAccessDTOSetterTable;
		} else {
			table = principalDataAccessDTOSetterTable;
        }

		for (int ii = 0; ii < names.length; ++ii)
		{
			try {
				String attrName = names[ii];
				String methodName = setMethodNames[ii];
				Class<?> type = types[ii];
				PrincipalAccessAttributeMask.populateSetterTable(table, c, methodName, attrName, type);
				// getMethod throws if the class lacks the getter. That attribute then has no
				// getter entry, while its setter may already be stored.
				getMethodTable.put(attrName, c.getMethod(getMethodNames[ii]));
				fieldTypeTable.put(attrName, type);
			} catch (Exception e) {
				// A failure is reported but does not stop initialization. The remaining attributes
				// are still processed.
				System.err.println("Problem generating method references for token " + names[ii]);
				e.printStackTrace(System.err);
				// With -ea this throws AssertionError from the static initializer, so the class
				// fails to initialize. The loop carries on only when assertions are off.
				assert false;
			}
		}
	}
	
	private static void populateSetterTable(Map<String,ResultSetSetter> table, Class<?> dto, String methodName,
			String attrName, Class<?> type) throws NoSuchMethodException, SecurityException {
		// The setter must take exactly this parameter type, because getMethod matches types
		// exactly with no widening.
		Method setter = dto.getMethod(methodName, type);
		// The declared type picks the ResultSet read. Any type not listed here falls back to
		// getObject.
		if (type.equals(String.class)) {
			table.put(attrName, new ResultSetStringSetter(setter));
		} else if (type.equals(Date.class)) {
			table.put(attrName, new ResultSetDateSetter(setter));
		} else if (type.equals(long.class) || type.equals(Long.class)) {
			table.put(attrName, new ResultSetLongSetter(setter));
		} else if (type.equals(int.class) || type.equals(Integer.class)) {
			table.put(attrName, new ResultSetIntegerSetter(setter));
		} else if (type.equals(boolean.class) || type.equals(Boolean.class)) {
			table.put(attrName, new ResultSetBooleanSetter(setter));
		} else if (type.equals(AuthenticatorBitSet.class)) {
			table.put(attrName, new ResultSetAuthenticatorBitSetSetter(setter));
		} else if (type.equals(Map.class)) {
			// Map-typed attributes are read as strings and turned into maps by the
			// SecurityQuestionsHelper bean.
			table.put(attrName, new ResultSetMapSetter(setter));
		} else {
			table.put(attrName, new ResultSetObjectSetter(setter));
		}
	}

	/**
	 * Initializes structures for expanding tokens to attribute name arrays.
	 */
	private static void initSpecialTokensMap()
	{
		specialTokenMap.put(CORE_ATTRIBUTES, DEFAULT_CORE_FIELDS);
		specialTokenMap.put(SYSTEM_ATTRIBUTES, DEFAULT_SYSTEM_FIELDS);
		// ALL_ATTRIBUTES is core followed by system. A name in both appears twice here, but the
		// expansion's set removes the duplicate.
		String[] a = new String[DEFAULT_CORE_FIELDS.length+DEFAULT_SYSTEM_FIELDS.length];
		System.arraycopy(DEFAULT_CORE_FIELDS, 0, a, 0, DEFAULT_CORE_FIELDS.length);
		System.arraycopy(DEFAULT_SYSTEM_FIELDS, 0, a, DEFAULT_CORE_FIELDS.length, DEFAULT_SYSTEM_FIELDS.length);
		specialTokenMap.put(ALL_ATTRIBUTES, a);
		// Tokens are expanded only by setMask. setCoreMask and the other group setters drop them
		// because they are not names in attrMap.
		specialTokenMap.put("SECURITY_DOMAIN", new String[] { "OWNER_ID" });
		specialTokenMap.put("IDENTITY_SOURCE", new String[] { "IDENTITY_SRC_ID" });
		specialTokenMap.put("IDENTITY_SOURCE_KEY", new String[] { "IDENTITY_SRC_KEY" });
		specialTokenMap.put("PROXIED_AUTHENTICATORS", new String[] { "AUTHENTICATOR_BIT_FLAGS" });
	}
	
	/**
	 * Populates the group map.
	 * @param grp attribute group to add
	 */
	private static void populateGroupMap(AttrGroup grp, String[] attrs) {
		assert attrs != null;
        for (String a : attrs) {
            // Merges with groups added earlier, so a name listed in two calls keeps both groups.
            Set<AttrGroup> s = attrGroupMap.get(a);
            if (s == null) {
                s = new TreeSet<AttrGroup>();
            }
            // An existing set is changed in place, so the put only matters for a new set.
            s.add(grp);
            attrGroupMap.put(a, s);
        }
	}
	
	/**
	 * Object setter from ResultSet
	 */
	private interface ResultSetSetter {
		/**
		 * Each implementation reads exactly one column, at index.
		 */
		abstract void set(Object instance, ResultSet rs, int index)
				throws SQLException, IllegalArgumentException,
				IllegalAccessException, InvocationTargetException,
				InvalidArgumentException;
	}

	/**
	 * Base class of ResultSetSetters 
	 */
	private static abstract class ResultSetConverter implements ResultSetSetter {
		private final Method setter;
		
		public ResultSetConverter(Method setter) {
			this.setter = setter;
		}

		protected abstract Object convert(ResultSet rs, int index) throws SQLException, InvalidArgumentException;

        @Override
		public void set(Object instance, ResultSet rs, int index) throws SQLException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InvalidArgumentException {
			// Primitive results are boxed on return and unboxed by invoke for primitive-typed
			// setters.
			setter.invoke(instance, convert(rs, index));
		}

		public String toString() {
			return setter.toString();
		}
	}

	/**
	 * String Setter
	 */
	private static class ResultSetStringSetter extends ResultSetConverter {
		public ResultSetStringSetter(Method setter) {
			super(setter);
		}

		public Object convert(ResultSet rs, int index) throws SQLException {
			// SQL NULL comes back as null and reaches the setter as null.
			String value = rs.getString(index);
			// A single space read from the column is turned into an empty string.
			if (" ".equals(value)) {
				value = "";
			}
			return value;
		}
	}

	/**
	 * Date Setter
	 */
	private static class ResultSetDateSetter extends ResultSetConverter {
		public ResultSetDateSetter(Method setter) {
			super(setter);
		}

		public Object convert(ResultSet rs, int index) throws SQLException {
			return TimestampHelper.denormalize(rs.getTimestamp(index));
		}
	}

	/**
	 * Integer Setter
	 */
	private static class ResultSetIntegerSetter extends ResultSetConverter {
		public ResultSetIntegerSetter(Method setter) {
			super(setter);
		}

		public Object convert(ResultSet rs, int index) throws SQLException {
			// getInt returns 0 for SQL NULL, so a NULL column and a stored 0 give the same value.
			// The same holds for getLong and getBoolean below.
			return rs.getInt(index);
		}
	}

	/**
	 * Long Setter
	 */
	private static class ResultSetLongSetter extends ResultSetConverter {
		public ResultSetLongSetter(Method setter) {
			super(setter);
		}

		public Object convert(ResultSet rs, int index) throws SQLException {
			return rs.getLong(index);
		}
	}
	
	/**
	 * Boolean Setter
	 */
	private static class ResultSetBooleanSetter extends ResultSetConverter {
		public ResultSetBooleanSetter(Method setter) {
			super(setter);
		}

		public Object convert(ResultSet rs, int index) throws SQLException {
			return rs.getBoolean(index);
		}
	}
	
	/**
	 * AuthenticatorBitSet Setter
	 */
	private static class ResultSetAuthenticatorBitSetSetter extends
	ResultSetConverter {
		public ResultSetAuthenticatorBitSetSetter(Method setter) {
			super(setter);
		}

		public Object convert(ResultSet rs, int index) throws SQLException {
			return AuthenticatorBitSetHelper.parseBitSet(rs.getString(index));
		}
	}
	
	/**
	 * Converts SecurityQuestions string into Map<String,String>
	 */
	private static class ResultSetMapSetter extends ResultSetConverter {
		public ResultSetMapSetter(Method setter) {
			super(setter);
		}

		public Object convert(ResultSet rs, int index) throws SQLException, InvalidArgumentException {
			// The helper bean is looked up on every conversion, not cached.
			SecurityQuestionsHelper securityQuestionsHelper = (SecurityQuestionsHelper) ComponentUtils.getBean("SecurityQuestionsHelper");
			return securityQuestionsHelper.securityQuestionsStringToMap(rs.getString(index));
		}
	}
	
	/**
	 * Object Setter
	 */
	private static class ResultSetObjectSetter extends ResultSetConverter {
		public ResultSetObjectSetter(Method setter) {
			super(setter);
		}
		
		public Object convert(ResultSet rs, int index) throws SQLException {
			// The driver picks the Java type. If the setter cannot take it, invoke throws
			// IllegalArgumentException and fillDto returns false.
			return rs.getObject(index);
		}
	}
}
