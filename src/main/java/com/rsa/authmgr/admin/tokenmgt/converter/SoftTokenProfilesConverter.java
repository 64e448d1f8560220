/*
 * Maps soft token profiles between the command-side SoftTokenProfileDTO and the data-layer
 * SoftTokenProfile in both directions through two static methods. Each method builds a fresh
 * target and passes the nested attribute category to AttributeConverter. It passes the nested
 * device type to the matching TokenTypesConverter method, then copies the flat fields one by one.
 * A missing nested object becomes an empty default instance rather than null, and no state is
 * shared between calls.
 */
package com.rsa.authmgr.admin.tokenmgt.converter;

import com.rsa.authmgr.admin.attributemgt.converter.AttributeConverter;
import com.rsa.authmgr.admin.attributemgt.data.AttributeCategoryDTO;
import com.rsa.authmgr.admin.tokenmgt.data.SoftTokenDeviceTypeDTO;
import com.rsa.authmgr.admin.tokenmgt.data.SoftTokenProfileDTO;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeCategory;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenProfile;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;

import org.apache.commons.lang.StringUtils;

/**
 * Converts soft token profile DTOs to their DAL counterpart and vice versa.
 * 
 */
public final class SoftTokenProfilesConverter {

    /**
     * Private so the class is used only through its static methods.
     */
    private SoftTokenProfilesConverter() {
    }

    /**
     * Converts the SoftTokenProfileDTO object to its business object
     * 
     * @param profileDTO
     * @return the converted SoftTokenProfile
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws com.rsa.common.GUID.UnknownGUIDTypeException
     */
    public static SoftTokenProfile convertCmdToBizObject(SoftTokenProfileDTO profileDTO)
    	throws InsufficientPrivilegeException, DataNotFoundException, GUID.UnknownGUIDTypeException {

        SoftTokenProfile profile = new SoftTokenProfile();

        // Stays an empty category when the DTO carries none, so this method never sets a null
        // category on the profile.
        AttributeCategory category = new AttributeCategory();

        if (profileDTO.getAttrCategoryDTO() != null) {
            category = AttributeConverter.convertCmdToBizObject(profileDTO.getAttrCategoryDTO());
        }

        SoftTokenDeviceType deviceType = new SoftTokenDeviceType();

        // the device type may be null; the token code type is then left null
        String deviceTypeTknCode = null;
        if (profileDTO.getSoftTokenDeviceTypeDTO() != null) {
            deviceType = TokenTypesConverter.convertCmdToBizObject(profileDTO.getSoftTokenDeviceTypeDTO());
            // The profile's token code type is taken from the device type DTO, not from the
            // profile DTO; trimToNull turns a blank or whitespace-only value into null.
            deviceTypeTknCode = StringUtils.trimToNull(profileDTO.getSoftTokenDeviceTypeDTO().getTokenCodeType());
        }

        profile.setAttrCategory(category);
        profile.setSoftTokenDeviceType(deviceType);
        profile.setProfileName(profileDTO.getName());        
        // Parsed from the DTO's GUID string; the reverse method writes it back with getTypedGuid.
        profile.setId(GUID.parse(profileDTO.getGuid()));
        profile.setTokenDeliveryMethod(profileDTO.getTokenDeliveryMethod());
        profile.setNotes(profileDTO.getNotes());
        profile.setTokenAuthType(profileDTO.getTokenAuthenticationType());
         
        String tokenCodeType = deviceTypeTknCode;

        // keep only the part before the first '|'
        if (tokenCodeType != null && -1 != tokenCodeType.indexOf("|"))
            tokenCodeType = tokenCodeType.substring(0, tokenCodeType.indexOf("|"));
               
        // For example, a device value of " AB|CD " is trimmed to "AB|CD" and cut to "AB". A value
        // starting with '|' becomes the empty string, and one without '|' is kept whole.
        profile.setTokenCodeType(tokenCodeType);
        profile.setTokenCodeLength(profileDTO.getTokenCodeLength());
        profile.setTokenCodeInterval(profileDTO.getTokenCodeInterval());
        profile.setTokenDeliveryUseQRCode(profileDTO.isTokenDeliveryUseQRCode());

        return profile;

    }

    /**
     * Converts the business object to its DTO counterpart
     * 
     * @param profile
     * @return the converted SoftTokenProfileDTO
     */
    public static SoftTokenProfileDTO convertBizToCmdObject(SoftTokenProfile profile) {

        SoftTokenProfileDTO profileDTO = new SoftTokenProfileDTO();

        AttributeCategoryDTO categoryDTO = new AttributeCategoryDTO();

        // Mirrors the forward method: an absent category or device type yields an empty DTO
        // instead of null.
        if (profile.getAttrCategory() != null) {
            categoryDTO = AttributeConverter.convertBizToCmdObject(profile.getAttrCategory());
        }

        SoftTokenDeviceTypeDTO deviceTypeDTO = new SoftTokenDeviceTypeDTO();

        if (profile.getSoftTokenDeviceType() != null) {
            deviceTypeDTO = TokenTypesConverter.convertBizToCmdObject(profile.getSoftTokenDeviceType());
        }

		profileDTO.setAttrCategoryDTO(categoryDTO);
        profileDTO.setSoftTokenDeviceTypeDTO(deviceTypeDTO);
        profileDTO.setName(profile.getProfileName());
        // The profile must have an id here; a null id fails on getTypedGuid.
        profileDTO.setGuid(profile.getId().getTypedGuid());
        profileDTO.setTokenDeliveryMethod(profile.getTokenDeliveryMethod());
        profileDTO.setNotes(profile.getNotes());
        profileDTO.setTokenAuthenticationType(profile.getTokenAuthType());
        // Copied straight from the profile, with no '|' split, unlike the forward direction.
        profileDTO.setTokenCodeType(profile.getTokenCodeType());
        profileDTO.setTokenCodeLength(profile.getTokenCodeLength());
        profileDTO.setTokenCodeInterval(profile.getTokenCodeInterval());
        // The last-updated fields flow only from profile to DTO; the forward method does not read
        // them.
        profileDTO.setLastUpdatedBy(profile.getLastUpdatedBy());
        profileDTO.setLastUpdatedOn(profile.getLastUpdatedOn());
        profileDTO.setTokenDeliveryUseQRCode(profile.isTokenDeliveryUseQRCode());
        
        return profileDTO;

    }

}
