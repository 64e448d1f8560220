/*
 * Maps self service token info between the DTO, which holds GUIDs as strings, and the business
 * object, which holds them as parsed GUID ids. The update command in this document runs
 * convertCmdToBizObject on each DTO before the update call. Both static methods copy the same
 * fields field by field and keep no state, and the private constructor blocks instantiation.
 */
package com.rsa.authmgr.admin.selfservicetokenmgt.converter;

import com.rsa.authmgr.admin.selfservicetokenmgt.data.SelfServiceTokenInfoDTO;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;

/**
 * Convert between system business obj and DTO
 */
public final class SelfServiceTokenInfoConverter {
    
    /**
     * private constructor
     */

    private SelfServiceTokenInfoConverter() {}
    
    /**
     * Convert DTO to system business object.
     * 
     * @param t  the DTO to convert.
     * @return    the business object
     * @throws com.rsa.common.InvalidArgumentException
     * @throws com.rsa.common.GUID.UnknownGUIDTypeException
     */
    public static SelfServiceTokenInfo convertCmdToBizObject(SelfServiceTokenInfoDTO t) throws InvalidArgumentException,
            GUID.UnknownGUIDTypeException {
        
            // The DTO must not be null, since its getters are called with no check, and a fresh
            // business object is built on each call.
            SelfServiceTokenInfo sTokenInfo = new SelfServiceTokenInfo();
            
            sTokenInfo.setAppDefinedSeed(t.isAppDefinedSeed());
            sTokenInfo.setDescription(t.getDescription());
            // Optional GUIDs are parsed only when the string is present, so a null string leaves
            // that business id unset instead of going to GUID.parse.
            if (t.getDeviceTypeGuid() != null)
                sTokenInfo.setDeviceTypeId(GUID.parse(t.getDeviceTypeGuid()));
            if (t.getTokenTypeGuid() != null)
                sTokenInfo.setTokenTypeId(GUID.parse(t.getTokenTypeGuid()));
            if (t.getSoftTokenProfileGuid() != null)
                sTokenInfo.setSoftTokenProfileId(GUID.parse(t.getSoftTokenProfileGuid()));
            sTokenInfo.setFriendlyName(t.getFriendlyName());
            // The device type name is set only when non-null, so otherwise the new object keeps
            // whatever value it starts with.
            if (t.getSoftTokenDeviceTypeName() != null)
                sTokenInfo.setSoftTokenDeviceTypeName(t.getSoftTokenDeviceTypeName());
            // Unlike the optional ids above, the primary id is parsed with no null check, so every
            // DTO passed in needs a guid.
            sTokenInfo.setId(GUID.parse(t.getGuid()));
            sTokenInfo.setPinAdded(t.isPinAdded());
            sTokenInfo.setProvisionable(t.isProvisionable());
            sTokenInfo.setTokenAlgorithm(t.getTokenAlgorithm());
            sTokenInfo.setImagePath(t.getImagePath());
            sTokenInfo.setImageType(t.getImageType());
            
            sTokenInfo.setDefaultType( t.isDefaultType() );
            sTokenInfo.setClientAppURL(t.getClientAppURL());
            sTokenInfo.setDeviceHelpDocURL(t.getDeviceHelpDocURL());
            sTokenInfo.setAttrEditable( t.isAttrEditable() );            
            return sTokenInfo;        
    }



    /**
     * Convert system business object to DTO.
     * 
     * @param biz the business object to convert.
     * @return DTO.
     * @throws com.rsa.common.InvalidArgumentException
     * @throws com.rsa.common.GUID.UnknownGUIDTypeException
     */
    public static SelfServiceTokenInfoDTO convertBizToCmdObject(SelfServiceTokenInfo biz) throws InvalidArgumentException,
            GUID.UnknownGUIDTypeException {        
            
            // Reverse of convertCmdToBizObject: each GUID id is turned back into a string with
            // getTypedGuid.
            SelfServiceTokenInfoDTO sTokenInfoDTO = new SelfServiceTokenInfoDTO();
            
            sTokenInfoDTO.setAppDefinedSeed(biz.isAppDefinedSeed());
            sTokenInfoDTO.setDescription(biz.getDescription());
            // Null ids are skipped so getTypedGuid is never called on a missing device type, token
            // type or profile id.
            if (biz.getDeviceTypeId() != null)
                sTokenInfoDTO.setDeviceTypeGuid(biz.getDeviceTypeId().getTypedGuid());
            if (biz.getTokenTypeId() != null)
                sTokenInfoDTO.setTokenTypeId(biz.getTokenTypeId().getTypedGuid());  
            if (biz.getSoftTokenProfileId() != null)
                sTokenInfoDTO.setSoftTokenProfileGuid(biz.getSoftTokenProfileId().getTypedGuid());    
            sTokenInfoDTO.setFriendlyName(biz.getFriendlyName());
            if (biz.getSoftTokenDeviceTypeName() != null)
                sTokenInfoDTO.setSoftTokenDeviceTypeName(biz.getSoftTokenDeviceTypeName());
            // getId() is dereferenced directly, so the business object must already carry an id.
            sTokenInfoDTO.setGuid(biz.getId().getTypedGuid());
            sTokenInfoDTO.setPinAdded(biz.isPinAdded());
            sTokenInfoDTO.setProvisionable(biz.isProvisionable());
            sTokenInfoDTO.setTokenAlgorithm(biz.getTokenAlgorithm());
            sTokenInfoDTO.setImagePath(biz.getImagePath());
            sTokenInfoDTO.setImageType(biz.getImageType());
            
            sTokenInfoDTO.setDefaultType( biz.isDefaultType() );
            sTokenInfoDTO.setClientAppURL( biz.getClientAppURL() );
            sTokenInfoDTO.setDeviceHelpDocURL( biz.getDeviceHelpDocURL() );
            
            // Both methods copy the same field set, so a field added to one must be added to the
            // other for a DTO to survive a round trip.
            sTokenInfoDTO.setAttrEditable( biz.isAttrEditable() );
            
            return sTokenInfoDTO;
    
    }
}
