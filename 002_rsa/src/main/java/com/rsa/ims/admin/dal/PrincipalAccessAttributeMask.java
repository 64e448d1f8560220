package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.components.ComponentUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Helper class to keep track of which attributes should be returned via the
 * various principalAccessBean GetBy* methods.
 * 
 * This class supports creating masks containing extended and intrinsic
 * attributes, as long as they are correctly passed into the PrincipalAccessAttributeMask
 * constructor in the Set<AttributeDefinition> parameter. If no such set is provided,
 * then such attributes will be silently removed from all masks.
 * 
 * This class also exposes methods to filter these masks down on attribute
 * type (core/system/extended/intrinsic).
 */
public class PrincipalAccessAttributeMask {
    public final static String CORE_ATTRIBUTES      = "CORE_ATTRIBUTES";
    public final static String SYSTEM_ATTRIBUTES    = "SYSTEM_ATTRIBUTES";
    public final static String ALL_ATTRIBUTES       = "ALL_ATTRIBUTES";
    public final static String ALL_EXTENDED_ATTRIBUTES = "ALL_EXTENDED_ATTRIBUTES";
    public final static String ALL_INTRINSIC_ATTRIBUTES = "ALL_INTRINSIC_ATTRIBUTES"; 

    /*
     * For the fields that translate directly to principal_access field names
     * tell Java what class to cast the field to (using reflection)
     */
    public final static Class[] specialTypes = { GUID.class };
    public final static Class[] coreTypes = PrincipalAccessDTO.DEFAULT_CORE_TYPES;
    public final static Class[] systemTypes = PrincipalDataAccessDTO.SYSTEM_ATTRIBUTE_TYPES;
    
    /* DTO setter methods used to store each field */
    public final static String[] specialSetMethodNames = { "setGuid" };
    public final static String[] coreSetMethodNames = { "setCertDN",
            "setEmail", "setFirstName", "setMiddleName", "setLastName",
            "setUserID", "setPassword" };
    public final static String[] systemSetMethodNames = { "setRowVersion",
            "setLastUpdatedBy", "setLastUpdatedOn", "setIdentitySourceId",
            "setIdentitySourceKey", "setOwnerId", "setStartDate",
            "setExpirationDate", "setRegistrationFlag", "setUserID",
            "setLastLogin", "setEnabled", "setImpersonatableFlag",
            "setImpersonatorFlag", "setFailPasswordCount",
            "setFailPasswordDate", "setFailEmergencyCount",
            "setFailEmergencyDate", "setChangePasswordFlag",
            "setChangePasswordDate", "setLockoutFlag", "setExpireLockoutDate",
            "setEmergencyLockoutFlag", "setExpireEmergencyLockoutDate",
            "setDescription", "setAuthenticators", "setAdministrator",
            "setExuid", "setSecurityQuestionsAnswerString",
            "setSecurityQuestionsRequiredAuthn", "setSecurityQuestionsLocaleLanguage",
            "setSecurityQuestionsLocaleCountry", "setSecurityQuestionsLocaleVariant" };

    /* DTO getter methods used to read each field */
    public final static String[] specialGetMethodNames = { "getGuid" };
    public final static String[] coreGetMethodNames = { "getCertDN", "getEmail",
            "getFirstName", "getMiddleName", "getLastName", "getUserID",
            "getPassword" };
    public final static String[] systemGetMethodNames = { "getRowVersion",
            "getLastUpdatedBy", "getLastUpdatedOn", "getIdentitySourceId",
            "getIdentitySourceKey", "getOwnerId", "getStartDate",
            "getExpirationDate", "isRegistrationFlag", "getUserID",
            "getLastLogin", "isEnabled", "isImpersonatableFlag",
            "isImpersonatorFlag", "getFailPasswordCount", "getFailPasswordDate",
            "getFailEmergencyCount", "getFailEmergencyDate",
            "isChangePasswordFlag", "getChangePasswordDate", "isLockoutFlag",
            "getExpireLockoutDate", "isEmergencyLockoutFlag",
            "getExpireEmergencyLockoutDate", "getDescription",
            "getAuthenticators", "isAdministrator", "getExuid",
            "getSecurityQuestionsAnswerString", "getSecurityQuestionsRequiredAuthn",
            "getSecurityQuestionsLocaleLanguage", "getSecurityQuestionsLocaleCountry",
            "getSecurityQuestionsLocaleVariant" };

    /*
     * Tables mapping each token (e.g. GUID) to its getter method, to a
     * result set setter for the owning DTO and to its field type.
     */
    private static Map<String,Method> getMethodTable = new HashMap<String,Method>();
    private static Map<String,ResultSetSetter> principalAccessDTOSetterTable = new HashMap<String,ResultSetSetter>();
    private static Map<String,ResultSetSetter> principalDataAccessDTOSetterTable = new HashMap<String,ResultSetSetter>();
    private static Map<String,Class> fieldTypeTable = new HashMap<String,Class>();
    
    /*
     * Maps tokens to their various attribute groups.
     */
    public enum AttrGroup { CORE, SYSTEM, EXTENDED, INTRINSIC };
    private static Map<String,Set<AttrGroup>> attrGroupMap = new HashMap<String,Set<AttrGroup>>();
    
    /* maps a special token to a set of other tokens */
    private static Map<String,String[]> specialTokenMap = new HashMap<String,String[]>(); 

	/*
     *  Create an internal map that maps print attribute names to tokens
     *  to allow for an easy mapping to print attributes from an IMS attribute.
     */
    private Map<String,String> intrinsicMappings = new HashMap<String,String>();
    
    /* Fields indicating what attributes to return */
    private String[] coreMask = null;
    private ResultSetSetter[] coreMaskSetters = null;
    private String[] systemMask = null;
    private ResultSetSetter[] systemMaskSetters = null;
    private String[] extendedMask = null;
    private ResultSetSetter[] extendedMaskSetters = null;
    private String[] intrinsicMask = null;
    private ResultSetSetter[] intrinsicMaskSetters = null;

    /*
     * This map is used to indicate what attribute groups an attribute is part of.
     * It not only holds the base attributes above but also holds the extended
     * and intrinsic attributes that were passed to the constructor.
     */
    private Map<String,Set<AttrGroup>> attrMap = new HashMap<String,Set<AttrGroup>>(attrGroupMap.size());
    
    /*
     * These sets hold the unfiltered list of extended an intrinsic
     * attributes passed to the attribute mask at construction time.
     */
    private Set<String> authorizedExtendedAttrs = new HashSet<String>();
    private Set<String> authorizedIntrinsicAttrs = new HashSet<String>();

	public static final String[] DEFAULT_CORE_FIELDS = PrincipalAccessDTO.DEFAULT_CORE;
    public static final String[] DEFAULT_SYSTEM_FIELDS = PrincipalDataAccessDTO.SYSTEM_ATTRIBUTES;
    public static final String[] DEFAULT_SPECIAL_FIELDS = { "ID" };
            
    /*
     * Builds the static lookup tables at class load time.
     */
    static { 
        // Each token is paired with its type, setter and getter by array index, so these lists
        // must stay the same length and in the same order. The checks run only when assertions are
        // enabled.
        assert DEFAULT_SPECIAL_FIELDS.length == specialSetMethodNames.length &&
               DEFAULT_SPECIAL_FIELDS.length == specialGetMethodNames.length &&
               DEFAULT_SPECIAL_FIELDS.length == specialTypes.length;
        assert DEFAULT_CORE_FIELDS.length == coreSetMethodNames.length &&
               DEFAULT_CORE_FIELDS.length == coreGetMethodNames.length &&
               DEFAULT_CORE_FIELDS.length == coreTypes.length;
        assert DEFAULT_SYSTEM_FIELDS.length == systemSetMethodNames.length &&
               DEFAULT_SYSTEM_FIELDS.length == systemGetMethodNames.length &&
               DEFAULT_SYSTEM_FIELDS.length == systemTypes.length;
        // Special and core tokens are filled into the PrincipalAccessDTO tables and system tokens
        // into the PrincipalDataAccessDTO tables. Which table a mask uses must match the DTO
        // passed to fillDto.
        populateAttributeTables(PrincipalAccessDTO.class, DEFAULT_SPECIAL_FIELDS, specialTypes, specialSetMethodNames, specialGetMethodNames);
        populateAttributeTables(PrincipalAccessDTO.class, DEFAULT_CORE_FIELDS, coreTypes, coreSetMethodNames, coreGetMethodNames);
        populateAttributeTables(PrincipalDataAccessDTO.class, DEFAULT_SYSTEM_FIELDS, systemTypes, systemSetMethodNames, systemGetMethodNames);
        // The ID token is grouped as CORE, so it is returned with the core attributes.
        populateGroupMap(AttrGroup.CORE, DEFAULT_SPECIAL_FIELDS);
        populateGroupMap(AttrGroup.CORE, DEFAULT_CORE_FIELDS);
        populateGroupMap(AttrGroup.SYSTEM, DEFAULT_SYSTEM_FIELDS);
        // ALL_ATTRIBUTES is built from the DEFAULT_* arrays, which are initialised above this
        // block.
        initSpecialTokensMap();
    }

    /**
     * Default constructor. Sets a mask that returns all the core and system
     * attributes (but no extended or intrinsic attributes) 
     */
    public PrincipalAccessAttributeMask() {
        // Without definitions, extended and intrinsic tokens never enter attrMap and are removed
        // from every mask.
        initAttrMap(null);
        setDefaultMasks();
    }
    
    /**
     * Copy constructor. Makes a copy of the mask. 
     * @param mask An attribute mask to make a copy of.
     */
    public PrincipalAccessAttributeMask(PrincipalAccessAttributeMask mask) {
        if (mask == null)
            throw new IllegalArgumentException("Mask cannot be null");
        // These are new maps, but the group sets inside them are shared with the source mask.
        attrMap = new HashMap<String, Set<AttrGroup>>(mask.attrMap); 
        authorizedExtendedAttrs = new HashSet<String>(mask.authorizedExtendedAttrs);
        authorizedIntrinsicAttrs = new HashSet<String>(mask.authorizedIntrinsicAttrs);
        intrinsicMappings = new HashMap<String, String>(mask.intrinsicMappings);
        if (mask.coreMask != null)
            coreMask = (String[])mask.coreMask.clone();
        if (mask.coreMaskSetters != null)
            coreMaskSetters = (ResultSetSetter[])mask.coreMaskSetters.clone();
        if (mask.extendedMask != null)
            extendedMask = (String[])mask.extendedMask.clone();
        if (mask.extendedMaskSetters != null)
            extendedMaskSetters = (ResultSetSetter[])mask.extendedMaskSetters.clone();
        if (mask.intrinsicMask != null)
            intrinsicMask = (String[])mask.intrinsicMask.clone();
        if (mask.intrinsicMaskSetters != null)
            intrinsicMaskSetters = (ResultSetSetter[])mask.intrinsicMaskSetters.clone();
        if (mask.systemMask != null)
            systemMask = (String[])mask.systemMask.clone();
        if (mask.systemMaskSetters != null)
            systemMaskSetters = (ResultSetSetter[])mask.systemMaskSetters.clone();
    }
    
    /**
     * Constructs an attribute mask with the specified tokens
     * @param tokens Attribute tokens
     * @see setMask()
     */
    public PrincipalAccessAttributeMask(String[] tokens) {
        initAttrMap(null);
        setMask(tokens);
    }
    /**
     * 
     * @param tokens Attribute tokens
     * @param authenticators Extended and intrinsic attribute definitions the mask may contain
     * @see setMask()
     */
    public PrincipalAccessAttributeMask(String[] tokens, Set<AttributeDefinition> authenticators) {
        // Only definitions flagged intrinsic or extended are registered, so only those names can
        // pass into the extended and intrinsic masks.
        initAttrMap(authenticators);
        setMask(tokens);
    }
    
    /**
     * Sets the core attributes mask and generates a list of setters.
     * @param tokens An array of tokens to use
     * @see setMask()
     */
    public void setCoreMask(String[] tokens) {
        // Special tokens are not expanded here. Only tokens already grouped as CORE are kept, and
        // the result is a sorted array, empty rather than null when nothing matches.
        coreMask = filterAttributesByGroup(tokens, AttrGroup.CORE);
        coreMaskSetters = makeSetterMask(principalAccessDTOSetterTable, coreMask);
    }
    
    /**
     * Sets the system attributes mask
     * @param tokens Tokens to use
     * @see setMask()
     */
    public void setSystemMask(String[] tokens) {
    	// Same rule as setCoreMask, keeping only SYSTEM tokens.
    	systemMask = filterAttributesByGroup(tokens, AttrGroup.SYSTEM);
        systemMaskSetters = makeSetterMask(principalDataAccessDTOSetterTable, systemMask);
    }

    /**
     * Sets the extended attributes mask
     * @param tokens Tokens to use
     * @see setMask()
     */
    public void setExtendedMask(String[] tokens) {
        extendedMask = filterAttributesByGroup(tokens, AttrGroup.EXTENDED);
        extendedMaskSetters = makeSetterMask(principalAccessDTOSetterTable, extendedMask);
    }

    /**
     * Sets the intrinsic attributes mask
     * @param tokens Tokens to use
     * @see setMask()
     */
    public void setIntrinsicMask(String[] tokens) {
        intrinsicMask = filterAttributesByGroup(tokens, AttrGroup.INTRINSIC);
        intrinsicMaskSetters = makeSetterMask(principalDataAccessDTOSetterTable, intrinsicMask);
    }
    
    /**
     * Sets the mask for the principal DTO methods. A null array or ALL_ATTRIBUTES
     * selects the default core and system masks.
     * @param tokens An array of tokens to use. Can be either ALL_ATTRIBUTES
     * a set of atttribute tokens or special system tokens (such as CORE_ATTRIBUTES or 
     * SYSTEM_ATTRIBUTES). 
     */
    public void setMask(String[] tokens) {
        // Only an array holding exactly ALL_ATTRIBUTES takes the default path. ALL_ATTRIBUTES
        // mixed with other tokens is expanded through specialTokenMap to the core plus system
        // tokens instead.
        if (tokens != null && (tokens.length != 1 || !tokens[0].equals(ALL_ATTRIBUTES))) { 
            splitMask(expandSpecialTokens(tokens));
        } else {
            // A null array also lands here. The extended and intrinsic masks keep whatever they
            // held before.
            setDefaultMasks();
        }
    }

    /**
     * @return an array of tokens containing the core attributes to be returned from the DB. 
     */
    public String[] getCoreMask() {
        return coreMask;
    }

    /**
     * Returns the list of core attributes with any mappings applied
     * @param mappings A map of IMS attribute names to DTO attribute tokens.
     * @return An array of DTO mask tokens
     */
    public String[] getMappedCoreMask(Map<String, String> mappings) {
        return mapTokens(coreMask, mappings);
    }
    
    /**
     * @return an array of tokens containing the system attributes to be returned from the DB. 
     */
    public String[] getSystemMask() {
        return systemMask;
    }

    /**
     * Returns the list of system attributes with any mappings applied
     * @param mappings A map of IMS attribute names to DTO attribute tokens.
     * @return An array of DTO mask tokens
     */
    public String[] getMappedSystemMask(Map<String, String> mappings) {
        return mapTokens(systemMask, mappings);
    }

    /**
     * @return an array of tokens containing the extended attributes to be
     * returned from the DB. 
     */
    public String[] getExtendedMask() {
        return extendedMask;
    }

    /**
     * @return an array of tokens containing the intrinsic attributes to be
     * returned from the DB. 
     */
    public String[] getIntrinsicMask() {
        return intrinsicMask;
    }

    /**
     * Returns the list of extended attributes after applying the given mappings.
     * @param mappings A map of attribute names to tokens.
     * @return An array of mapped tokens
     */
    public String[] getMappedExtendedMask(Map<String,String> mappings) {
        return mapTokens(extendedMask, mappings);
    }

    /**
     * Returns the list of intrinsic attributes after applying the intrinsic mappings.
     * @return An array of mapped tokens
     */
    public String[] getMappedIntrinsicMask() {
        return mapTokens(intrinsicMask, intrinsicMappings);
    }

    /**
     * Sets the core attributes of a DTO object
     * @param rs The result row to use
     * @param dto The DTO to fill
     * @param startingIndex The index to start with in the result set 
     * @return Status of the operation
     */
    public boolean setCoreDtoAttributes(ResultSet rs, PrincipalAccessDTO dto, int startingIndex) {
        return fillDto(rs, dto, startingIndex, coreMaskSetters);
    }
    
    /**
     * Sets the system attributes of a DTO object
     * @param rs The result row to use
     * @param dto The DTO to fill
     * @param startingIndex The index to start with in the result set
     * @return Status of the operation
     */
    public boolean setSystemDtoAttributes(ResultSet rs, PrincipalDataAccessDTO dto, int startingIndex) {
        return fillDto(rs, dto, startingIndex, systemMaskSetters);
    }
    
    /**
     * Sets the extended attributes of a DTO object.
     * @param rs The result row to use
     * @param dto The DTO to fill
     * @param startingIndex The index to start with in the result set
     * @return Status of the operation
     */
    public boolean setExtendedDtoAttributes(ResultSet rs, PrincipalAccessDTO dto, int startingIndex) {
        return fillDto(rs, dto, startingIndex, extendedMaskSetters);
    }

    /**
     * Sets the intrinsic attributes of a DTO object.
     * @param rs The result row to use
     * @param dto The DTO to fill
     * @param startingIndex The index to start with in the result set
     * @return Status of the operation
     */
    public boolean setIntrinsicDtoAttributes(ResultSet rs, PrincipalDataAccessDTO dto, int startingIndex) {
        return fillDto(rs, dto, startingIndex, intrinsicMaskSetters);
    }    
    
    
    /**
     * Intrinsics mappings is a map that has keys name that match print mapping
     * names and values that name the intrinsic tokens that supply the data.
     */
    public void setIntrinsicMappings(Map<String, String> mappings) {
        // Stores the caller's map itself, so later changes by the caller show up in
        // getMappedIntrinsicMask.
        intrinsicMappings = mappings;
    }
    
    public Map<String, String> getIntrinsicMappings() {
        return intrinsicMappings;
    }
    
    /**
     * Turns a value consisting of a single space into an empty string.
     * @param data The value to trim
     * @return An empty string for a single space, otherwise the value unchanged
     */
    public static String trimOneSpace(String data) {
        return " ".equals(data) ? "" : data;
    }
    
    // Private methods
    
    private void setDefaultMasks() {
        // The default masks are the static arrays held in specialTokenMap, not copies, so
        // getCoreMask and getSystemMask return those shared arrays.
        coreMask = specialTokenMap.get(CORE_ATTRIBUTES);
        systemMask = specialTokenMap.get(SYSTEM_ATTRIBUTES);
        coreMaskSetters = makeSetterMask(principalAccessDTOSetterTable, coreMask);
        systemMaskSetters = makeSetterMask(principalDataAccessDTOSetterTable, systemMask);
    }
    
    /**
     * Helper method used to fill out a DTO object with the data specified
     * by the given ResultSetSetter list.
     */
    private static boolean fillDto(ResultSet rs, Object dto, int startingIndex, ResultSetSetter[] setters) {
        try {
            // Setters read consecutive columns starting at startingIndex, so the last one reads
            // startingIndex + setters.length - 1. For example, a start of 3 with 4 setters reads
            // columns 3 to 6 and needs at least 6 columns. A null setter array, as left by an
            // empty mask, also returns false.
            if (rs == null || dto == null || setters == null || rs.getMetaData().getColumnCount() < startingIndex+setters.length-1)
                return false;
        } catch (SQLException sqlx) {
            return false;
        }
        assert dto instanceof PrincipalAccessDTO || dto instanceof PrincipalDataAccessDTO;

        int index = 0;
        for (ResultSetSetter setter : setters) {
            try {
                // Columns are consumed in mask order, and masks are sorted by TreeSet, so the
                // select list must be built from the same mask array in the same order or values
                // land in the wrong fields.
                setter.set(dto, rs, startingIndex + index ++);
            } catch (SQLException e) {
                // Any failure stops filling and returns false, so fields before the failing column
                // keep their new values and later ones are left untouched.
                return false;
            } catch (Exception e) {
                // This also catches the NullPointerException from a null setter entry, which
                // occurs when a token had no setter registered.
                return false;
            }
        }
        return true;
    }
    
    private static boolean fillStatement(Object inputData, PreparedStatement outStatement, int startingIndex, String[] tokens) {
        try {
            if (outStatement == null || inputData == null || tokens == null
                || outStatement.getParameterMetaData().getParameterCount() < startingIndex+tokens.length)
                return false;
        } catch (SQLException sqlx) {
            return false;
        }
        int index = 0;
        for (String token : tokens) {
        	Method getter = getMethodTable.get(token);
        	Class c = fieldTypeTable.get(token);
            try {
                Object value = getter.invoke(inputData);
                if (value != null)
                	outStatement.setObject(startingIndex+index++, value);
                else
                	return false;
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    private void splitMask(String[] tokens) {
        Set<String> core = new TreeSet<String>();
        Set<String> system = new TreeSet<String>();
        Set<String> extended = new TreeSet<String>();
        Set<String> intrinsic = new TreeSet<String>();
        for (String token : tokens) {
        	// A token missing from attrMap is dropped silently unless it is one of the two
        	// wildcards below.
        	Set<AttrGroup> groups = attrMap.get(token);
            // group could be null because of the extended attribute filtering
            if (groups != null) 
            for (AttrGroup group : groups) {
                // can use switch statement here, since AttrGroups is an enum
                switch (group) {
                    // A token registered in several groups is added to every one of them.
                    case CORE:
                        core.add(token);
                        break;
                    case SYSTEM:
                        system.add(token);
                        break;
                    case EXTENDED:
                        extended.add(token);
                        break;
                    case INTRINSIC:
                        intrinsic.add(token);
                        break;
                }
            }
            // handle case where token is a wildcard 
            else if (ALL_INTRINSIC_ATTRIBUTES.equals(token)) {
                // The wildcard expands only to intrinsic names given to the constructor, so with
                // no definitions it adds nothing.
                intrinsic.addAll(authorizedIntrinsicAttrs);
            }
            // don't actually add the wildcard, simply ignore it
            else if (ALL_EXTENDED_ATTRIBUTES.equals(token)) {
                // Likewise, this adds only the extended names given to the constructor.
                extended.addAll(authorizedExtendedAttrs);
            }
        }
        String[] junk = new String[0];
        // An empty group becomes null rather than an empty array, so the mask getters return null
        // and the matching set*DtoAttributes methods return false.
        coreMask = core.isEmpty() ? null : core.toArray(junk);
        systemMask = system.isEmpty() ? null : system.toArray(junk);
        extendedMask = extended.isEmpty() ? null : extended.toArray(junk);
        intrinsicMask = intrinsic.isEmpty() ? null : intrinsic.toArray(junk);
        // create the matching setters as well
        coreMaskSetters = makeSetterMask(principalAccessDTOSetterTable, coreMask);
        systemMaskSetters = makeSetterMask(principalDataAccessDTOSetterTable, systemMask);
        extendedMaskSetters = makeSetterMask(principalAccessDTOSetterTable, extendedMask);
        intrinsicMaskSetters = makeSetterMask(principalDataAccessDTOSetterTable, intrinsicMask);
    }

    private ResultSetSetter[] makeSetterMask(Map<String,ResultSetSetter> allSetters, String[] tokens) {
    	if(tokens == null) {
    		return null;
    	}
        ResultSetSetter[] setters = new ResultSetSetter[tokens.length];
        for (int i = 0; i < tokens.length; i ++) {
            // A token with no entry in the given table yields a null setter here.
            setters[i] = allSetters.get(tokens[i]);
        }
        return setters;
    }
    
    // Filter a list of tokens by the given AttrGroup
    private String[] filterAttributesByGroup(String[] tokens, AttrGroup targetGroup) {
        if (tokens == null) return null;
        Set<String> filtered = new TreeSet<String>();
        for (String token : tokens) {
        	// A token in several groups passes for each group it belongs to.
        	Set<AttrGroup> groups = attrMap.get(token);
            if (groups != null && groups.contains(targetGroup))
                filtered.add(token);
        }
        // Returns an empty array when nothing matches, unlike splitMask, which leaves null.
        return (String[])filtered.toArray(new String[0]);
    }

    /**
     * Replace a set of tokens (some of which may be special tokens providing groups of
     * tokens) with an expanded group.
     */
    private static String[] expandSpecialTokens(String[] tokens) {
    	Set<String> expanded = new TreeSet<String>();
        for (String token : tokens) {
        	// Expansion goes one level deep: tokens produced by a special token are not expanded
        	// again. The result is sorted and free of duplicates.
        	String[] values = specialTokenMap.get(token);
            if (values != null) {
                expanded.addAll(Arrays.asList(values));
            } else {
                expanded.add(token);
            }
        }
        return (String[])expanded.toArray(new String[0]);
    }
    
    /**
     * Uses a map to map strings to other strings.
     */
    private static String[] mapTokens(String[] tokens, Map<String, String> mapping) {
        if (tokens == null) return null;
        String[] mappedTokens = new String[tokens.length];
        // Works on a copy so the stored mask is never changed by mapping.
        System.arraycopy(tokens, 0, mappedTokens, 0, mappedTokens.length);        
        for (int i = 0; i < mappedTokens.length; i++) {
            // A null mapping throws here. Tokens without an entry pass through unchanged.
            String value = mapping.get(mappedTokens[i]);
            if (value != null)
                mappedTokens[i] = value;
        }
        return mappedTokens;
    }

    /**
     * Initializes the map that matches entries in the access matrix with there
     * AttrGroups.
     */
    private void initAttrMap(Set<AttributeDefinition> authenticators) {
    	// copy the static group map
        attrMap.putAll(attrGroupMap);
        // add extras as necessary
        if (authenticators == null) return;
        for (AttributeDefinition attr : authenticators) {
            Set<AttrGroup> attrGroups = new TreeSet<AttrGroup>();
            // is it intrinsic?
            if (attr.isIntrinsic()) {
            	attrGroups.add(AttrGroup.INTRINSIC);
                // Authorized names are what the wildcards expand to in splitMask.
                authorizedIntrinsicAttrs.add(attr.getName());
            }
            else if (attr.isExtendedAttribute()) {
            	attrGroups.add(AttrGroup.EXTENDED);
                authorizedExtendedAttrs.add(attr.getName());
            } else {
            	// Definitions that are neither intrinsic nor extended are skipped and can never
            	// appear in a mask.
            	continue;
            }
            // add them to the main map
            attrMap.put(attr.getName(), attrGroups);
        }
    }
    
    /** 
     * For each field, populates the setterTable with approproate methods to
     * perform the necessary conversions. The logic of how fields translate
     * to setter methods does not make it into this routine; it is stored
     * in populateSetterTable().
     *    
     */
    private static void populateAttributeTables(Class targetDto, String[] tokens, Class[] types, String[] setterMethods, String[] getterMethods) {
        assert targetDto != null;
        assert tokens.length == types.length && tokens.length == setterMethods.length && tokens.length == getterMethods.length;
        assert targetDto == PrincipalAccessDTO.class || targetDto == PrincipalDataAccessDTO.class;
        // The target DTO class picks which setter table receives the entries.
        Map<String,ResultSetSetter> setterTable = (targetDto == PrincipalAccessDTO.class) ? principalAccessDTOSetterTable : principalDataAccessDTOSetterTable;
        
        for (int i = 0; i < tokens.length; i ++) {
            try {
                String token = tokens[i];
                String method = setterMethods[i];
                Class type = types[i];
                populateSetterTable(setterTable, targetDto, method, token, type);
                // The getter is looked up with no parameters on the same DTO class as the setter.
                getMethodTable.put(token, targetDto.getMethod(getterMethods[i]));
                fieldTypeTable.put(token, type);
            } catch (Exception e) {
                // A failure only logs. The token then lacks some or all of its table entries, and
                // later masks get a null setter for it.
                System.err.println("Problem generating method references for token " + tokens[i]);
            }
        }
    }
    
    /**
     * Given a field type, token and set-method, place in the given setterTable a
     * conversion operation that will correctly operate on that part of the result
     * set.
     */
    @SuppressWarnings("unchecked")
	private static void populateSetterTable(Map<String,ResultSetSetter> setterTable, Class targetDto, String setMethodName, String token, Class type) throws NoSuchMethodException, SecurityException {
        // The setter is looked up with the exact parameter type, so int and Integer are not
        // interchangeable with the DTO's declared setter.
        Method setter = targetDto.getMethod(setMethodName, type);
        // The first matching type chooses the converter. Any other type falls back to getObject.
        if (String.class == type)
            setterTable.put(token, new ResultSetStringSetter(setter));
        else if (Date.class == type)
            setterTable.put(token, new ResultSetDateSetter(setter));
        else if (long.class == type || Long.class == type)
            setterTable.put(token, new ResultSetLongSetter(setter));
        else if (int.class == type || Integer.class == type)
            setterTable.put(token, new ResultSetIntegerSetter(setter));
        else if (boolean.class == type || Boolean.class == type)
            setterTable.put(token, new ResultSetBooleanSetter(setter));
        else if (AuthenticatorBitSet.class == type)
            setterTable.put(token, new ResultSetAuthenticatorBitSetSetter(setter));
        else if (Map.class == type)
            setterTable.put(token, new ResultSetMapSetter(setter));
        else 
        	setterTable.put(token, new ResultSetObjectSetter(setter));
    }
    
    private static void initSpecialTokensMap() {
        specialTokenMap.put(CORE_ATTRIBUTES, DEFAULT_CORE_FIELDS);
        specialTokenMap.put(SYSTEM_ATTRIBUTES, DEFAULT_SYSTEM_FIELDS);
        // ALL_ATTRIBUTES lists the core tokens followed by the system tokens.
        String[] temp = new String[DEFAULT_CORE_FIELDS.length + DEFAULT_SYSTEM_FIELDS.length];
        System.arraycopy(DEFAULT_CORE_FIELDS, 0, temp, 0, DEFAULT_CORE_FIELDS.length);
        System.arraycopy(DEFAULT_SYSTEM_FIELDS, 0, temp, DEFAULT_CORE_FIELDS.length, DEFAULT_SYSTEM_FIELDS.length);
        specialTokenMap.put(ALL_ATTRIBUTES, temp);
        // These alias tokens each expand to one system column token.
        specialTokenMap.put("SECURITY_DOMAIN", new String[]{ "OWNER_ID" });
        specialTokenMap.put("IDENTITY_SOURCE", new String[]{ "IDENTITY_SRC_ID" });
        specialTokenMap.put("IDENTITY_SOURCE_KEY", new String[]{ "IDENTITY_SRC_KEY" });
        specialTokenMap.put("PROXIED_AUTHENTICATORS", new String[]{ "AUTHENTICATOR_BIT_FLAGS" });
    }

    private static void populateGroupMap(AttrGroup target, String[] tokens) {
        assert tokens != null;
        for (String token : tokens) {
        	// A token listed under several groups accumulates all of them in one set.
        	Set<AttrGroup> set = attrGroupMap.get(token);
            if (set== null)
                set = new TreeSet<AttrGroup>();
            set.add(target);
            attrGroupMap.put(token, set);
        }
    }

    // inner classes
    
    /**
     * Indicates the method needed to take a result set value at the
     * given index, and convert it to an object acceptable for passing to
     * at "set" method. The method toString() prints out the associated
     * setter method (as done for the abstract base class ResultSetConverter)
     */
    private static interface ResultSetSetter {
        public void set(Object dto, ResultSet rs, int index) throws SQLException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InvalidArgumentException;
    }
    
    /**
     * Pairs a DTO setter with a conversion from one result set column. Subclasses supply only the
     * conversion.
     */
    private static abstract class ResultSetConverter implements ResultSetSetter {
        public ResultSetConverter(Method method) {
            setter = method;
        }
        
        protected abstract Object convert(ResultSet rs, int index) throws SQLException, InvalidArgumentException;
        
        public void set(Object inputData, ResultSet rs, int index) throws SQLException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InvalidArgumentException {
            // The converted value is passed by reflection, so its runtime type must fit the
            // setter's parameter.
            setter.invoke(inputData, convert(rs, index));
        }
        
        public String toString() {
            return setter.toString();
        }
        
        private final Method setter;
    };
    
    // concrete subclassses

    private static class ResultSetStringSetter extends ResultSetConverter {
        public ResultSetStringSetter(Method method) {
            super(method);
        }
        public Object convert(ResultSet rs, int index) throws SQLException {
            String data = rs.getString(index);
            // A single space is read back as an empty string, the same rule as trimOneSpace.
            if (" ".equals(data)) data = "";
            return data;
        }
    }
    private static class ResultSetDateSetter extends ResultSetConverter {
        public ResultSetDateSetter(Method method) {
            super(method);
        }
        public Object convert(ResultSet rs, int index) throws SQLException {
            // getTimestamp returns null for SQL NULL. That value is passed to denormalize.
            return TimestampHelper.denormalize(rs.getTimestamp(index));
        }
    }
    private static class ResultSetIntegerSetter extends ResultSetConverter {
        public ResultSetIntegerSetter(Method method) {
            super(method);
        }
        public Object convert(ResultSet rs, int index) throws SQLException {
            // JDBC getInt returns 0 for SQL NULL, so a null column becomes 0.
            return rs.getInt(index);
        }
    }
    private static class ResultSetLongSetter extends ResultSetConverter {
        public ResultSetLongSetter(Method method) {
            super(method);
        }
        public Object convert(ResultSet rs, int index) throws SQLException {
            // JDBC getLong returns 0 for SQL NULL.
            return rs.getLong(index);
        }
    }
    private static class ResultSetBooleanSetter extends ResultSetConverter {
        public ResultSetBooleanSetter(Method method) {
            super(method);
        }
        public Object convert(ResultSet rs, int index) throws SQLException {
            // JDBC getBoolean returns false for SQL NULL.
            return rs.getBoolean(index);
        }
    }
    /**
     * Converts the bit set string stored in the result set to an
     * AuthenticatorBitSet.
     */
    private static class ResultSetAuthenticatorBitSetSetter extends ResultSetConverter {
        public ResultSetAuthenticatorBitSetSetter(Method method) {
            super(method);
        }
        public Object convert(ResultSet rs, int index) throws SQLException {
            return AuthenticatorBitSetHelper.parseBitSet(rs.getString(index));
        }
    }
    private static class ResultSetMapSetter extends ResultSetConverter{
        public ResultSetMapSetter(Method method){
            super(method);
        }
        public Object convert(ResultSet rs, int index) throws SQLException, InvalidArgumentException{
            SecurityQuestionsHelper questionsHelper = 
            		(SecurityQuestionsHelper)ComponentUtils.getBean("SecurityQuestionsHelper");
            return questionsHelper.securityQuestionsStringToMap(rs.getString(index));
        }
    }
    private static class ResultSetObjectSetter extends ResultSetConverter{
        public ResultSetObjectSetter(Method method){
            super(method);
        }
        public Object convert(ResultSet rs, int index) throws SQLException{
            // The driver decides the object type, and it must fit the setter parameter.
            return rs.getObject(index);
        }
    }
}
