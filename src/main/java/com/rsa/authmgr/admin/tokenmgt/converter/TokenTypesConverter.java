/*
 * Converts token types and soft token device types between their command DTOs and data-layer
 * objects through four static methods, one pair per type. The DTO-to-object methods share the name
 * convertCmdToBizObject and differ only by parameter type, so the overload is picked from the
 * argument's static type; SoftTokenProfilesConverter calls the device type versions. Every method
 * builds a new target, converts the attribute category through AttributeConverter and copies the
 * remaining fields one by one.
 */
package com.rsa.authmgr.admin.tokenmgt.converter;

import com.rsa.authmgr.admin.attributemgt.converter.AttributeConverter;
import com.rsa.authmgr.admin.tokenmgt.data.SoftTokenDeviceTypeDTO;
import com.rsa.authmgr.admin.tokenmgt.data.TokenTypeDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenType;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;

/**
 * Converts token type and soft token device type DTOs to their DAL counterpart and vice versa.
 * 
 */
public final class TokenTypesConverter {

    /**
     * Private so the class is reached only through its static methods.
     */
    private TokenTypesConverter() {
    }

    /**
     * Converts the TokenTypeDTO object to its business object
     * 
     * @param tokenTypeDTO
     * @return the converted TokenType
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws com.rsa.common.GUID.UnknownGUIDTypeException
     */
    public static TokenType convertCmdToBizObject(TokenTypeDTO tokenTypeDTO)
    	throws InsufficientPrivilegeException, DataNotFoundException, GUID.UnknownGUIDTypeException {

        TokenType tokenType = new TokenType();

        // The category is handed to AttributeConverter without the null check
        // SoftTokenProfilesConverter applies, so a DTO without a category reaches
        // AttributeConverter as null.
        tokenType.setAttrCategory(AttributeConverter.convertCmdToBizObject(tokenTypeDTO.getAttrCategoryDTO()));

        // FF mask, hardware flag, label key and type number are copied unchanged; with the
        // category and id they are the only TokenType fields this method sets.
        tokenType.setFFMask(tokenTypeDTO.getFFMask());
        tokenType.setHardware(tokenTypeDTO.isHardware());
        tokenType.setLabelKey(tokenTypeDTO.getLabelKey());
        tokenType.setTypeNumber(tokenTypeDTO.getTypeNumber());
        // Parsing the GUID string is one source of the declared UnknownGUIDTypeException.
        tokenType.setId(GUID.parse(tokenTypeDTO.getGuid()));

        return tokenType;

    }

    /**
     * Converts the business object to its DTO counterpart
     * 
     * @param tokenType
     * @return the converted TokenTypeDTO
     */
    public static TokenTypeDTO convertBizToCmdObject(TokenType tokenType) {

        TokenTypeDTO tokenTypeDTO = new TokenTypeDTO();

        tokenTypeDTO.setAttrCategoryDTO(AttributeConverter.convertBizToCmdObject(tokenType.getAttrCategory()));
        // A token type without an id fails here, since getTypedGuid is called on it directly.
        tokenTypeDTO.setGuid(tokenType.getId().getTypedGuid());
        tokenTypeDTO.setFFMask(tokenType.getFFMask());
        tokenTypeDTO.setHardware(tokenType.isHardware());
        tokenTypeDTO.setLabelKey(tokenType.getLabelKey());
        tokenTypeDTO.setTypeNumber(tokenType.getTypeNumber());

        return tokenTypeDTO;

    }

    /**
     * Converts the SoftTokenDeviceTypeDTO object to its business object
     * 
     * @param deviceTypeDTO
     * @return the converted SoftTokenDeviceType
     * @throws com.rsa.common.GUID.UnknownGUIDTypeException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     */
    public static SoftTokenDeviceType convertCmdToBizObject(SoftTokenDeviceTypeDTO deviceTypeDTO)
    	throws GUID.UnknownGUIDTypeException, InsufficientPrivilegeException, DataNotFoundException {

        SoftTokenDeviceType deviceType = new SoftTokenDeviceType();

        deviceType.setAttrCategory(AttributeConverter.convertCmdToBizObject(deviceTypeDTO.getAttrCategoryDTO()));
        deviceType.setLabelKey(deviceTypeDTO.getLabelKey());
        deviceType.setId(GUID.parse(deviceTypeDTO.getGuid()));
        deviceType.setCtkipCapable(deviceTypeDTO.isCtkipCapable());
        deviceType.setFamilyKey(deviceTypeDTO.getFamilyKey());
        deviceType.setTSFCapable(deviceTypeDTO.isTSFCapable());
        deviceType.setVersion(deviceTypeDTO.getVersion());
        deviceType.setXMLCapable(deviceTypeDTO.isXMLCapable());
        deviceType.setDescription(deviceTypeDTO.getDescription());
        deviceType.setAppDefTknSettings(deviceTypeDTO.isAppDefTknSettings());
        deviceType.setPinpad(deviceTypeDTO.getPinpad());
        // The token code type is copied whole here; only SoftTokenProfilesConverter cuts it at the
        // first '|' when it sets a profile's value.
        deviceType.setTokenCodeType(deviceTypeDTO.getTokenCodeType());
        deviceType.setTokenCodeLength(deviceTypeDTO.getTokenCodeLength());
        deviceType.setTokenCodeInterval(deviceTypeDTO.getTokenCodeInterval());
        deviceType.setDeviceBindingLen(deviceTypeDTO.getDeviceBindingLen());
        deviceType.setTsfPrefix(deviceTypeDTO.getTsfPrefix());
        deviceType.setCustomCTKIPUrl(deviceTypeDTO.getCustomCTKIPUrl());
        // The plugin module name is not read from the DTO, so the new device type keeps whatever
        // default SoftTokenDeviceType gives it.
        deviceType.setQRCodeCapable(deviceTypeDTO.isQRCodeCapable());
        
        return deviceType;
    }

    /**
     * Converts the business object to its DTO counterpart
     * 
     * @param deviceType
     * @return the converted SoftTokenDeviceTypeDTO
     */
    public static SoftTokenDeviceTypeDTO convertBizToCmdObject(SoftTokenDeviceType deviceType) {

        SoftTokenDeviceTypeDTO deviceTypeDTO = new SoftTokenDeviceTypeDTO();

        // A device type without a category reaches AttributeConverter as null, as in the other
        // methods here.
        deviceTypeDTO.setAttrCategoryDTO(AttributeConverter.convertBizToCmdObject(deviceType.getAttrCategory()));
        deviceTypeDTO.setLabelKey(deviceType.getLabelKey());
        // Requires a non-null id on the device type, as in the token type method.
        deviceTypeDTO.setGuid(deviceType.getId().getTypedGuid());
        deviceTypeDTO.setCtkipCapable(deviceType.isCtkipCapable());
        deviceTypeDTO.setFamilyKey(deviceType.getFamilyKey());
        deviceTypeDTO.setTSFCapable(deviceType.isTSFCapable());
        deviceTypeDTO.setVersion(deviceType.getVersion());
        deviceTypeDTO.setXMLCapable(deviceType.isXMLCapable());
        // Only this direction copies the plugin module name, so a round trip through both methods
        // does not carry it back.
        deviceTypeDTO.setPluginModuleName(deviceType.getPluginModuleName());
        deviceTypeDTO.setDescription(deviceType.getDescription());
        deviceTypeDTO.setAppDefTknSettings(deviceType.isAppDefTknSettings());
        deviceTypeDTO.setPinpad(deviceType.getPinpad());
        deviceTypeDTO.setTokenCodeType(deviceType.getTokenCodeType());
        deviceTypeDTO.setTokenCodeLength(deviceType.getTokenCodeLength());
        deviceTypeDTO.setTokenCodeInterval(deviceType.getTokenCodeInterval());
        deviceTypeDTO.setDeviceBindingLen(deviceType.getDeviceBindingLen());
        deviceTypeDTO.setTsfPrefix(deviceType.getTsfPrefix());
        deviceTypeDTO.setCustomCTKIPUrl(deviceType.getCustomCTKIPUrl());
        deviceTypeDTO.setQRCodeCapable(deviceType.isQRCodeCapable());
        
        return deviceTypeDTO;

    }
    
}
