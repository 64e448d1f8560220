/*
 * Converts token attribute metadata between its DTO and business forms with two static,
 * mirror-image methods. A null input gives a null result. Otherwise the metadata is copied element
 * by element between a String array and a list. The default values are turned between a
 * NameValuePair array and a map through NameValuePair.toMap and fromMap.
 */
package com.rsa.authmgr.admin.tokenmgt.converter;

import com.rsa.authmgr.admin.tokenmgt.data.TokenAttributeMetaDataDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaData;
import com.rsa.common.NameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converter for TokenAttributeMetaData.
 * 
 */
public final class TokenAttributeMetaDataConverter {

    private TokenAttributeMetaDataConverter() {
    }

    /**
     * Converts the TokenAttributeMetaDataDTO to the business counterpart
     * TokenAttributeMetaData.
     * 
     * @param tokenAttrMetaDataDTO
     * @return The TokenAttributeMetaData for the input
     *         TokenAttributeMetaDataDTO
     */
    public static TokenAttributeMetaData convertCmdDTO2BizDTO(TokenAttributeMetaDataDTO tokenAttrMetaDataDTO) {
        TokenAttributeMetaData tokenAttrMetaData = null;
        if (tokenAttrMetaDataDTO != null) {
            tokenAttrMetaData = new TokenAttributeMetaData();
            String[] metaData = tokenAttrMetaDataDTO.getMetaData();
            // A null metadata array leaves the business object's list unset rather than empty.
            if (metaData != null) {
                List metaDataList = new ArrayList(metaData.length);
                for (String newData : metaData)
                    metaDataList.add(newData);
                tokenAttrMetaData.setMetaData(metaDataList);
            }

            NameValuePair[] defaultValues = tokenAttrMetaDataDTO.getDefaultValues();
            // With no default values the object is returned with only the metadata filled in; the
            // early return and the final return hand back the same object.
            if (null == defaultValues)
                return tokenAttrMetaData;
            tokenAttrMetaData.setDefaultValues(NameValuePair.toMap(defaultValues));
        }
        return tokenAttrMetaData;
    }

    /**
     * Converts the TokenAttributeMetaData object to a TokenAttributeMetaDataDTO object.
     * 
     * @param tokenAttrMetaData
     * @return The TokenAttributeMetaDataDTO for the input
     *         TokenAttributeMetaData
     */
    public static TokenAttributeMetaDataDTO convertBizDTO2CmdDTO(TokenAttributeMetaData tokenAttrMetaData) {
        TokenAttributeMetaDataDTO tokenAttrMetaDataDTO = null;
        if (tokenAttrMetaData != null) {
            tokenAttrMetaDataDTO = new TokenAttributeMetaDataDTO();
            List metaDataList = tokenAttrMetaData.getMetaData();
            if (metaDataList != null) {
                // Each element is cast to String, so a list holding any other type throws
                // ClassCastException here.
                String[] metaData = new String[metaDataList.size()];
                for (int iIndex = 0; iIndex < metaDataList.size(); iIndex++)
                    metaData[iIndex] = (String) metaDataList.get(iIndex);
                tokenAttrMetaDataDTO.setMetaData(metaData);
            }

            Map defaultValuesMap = tokenAttrMetaData.getDefaultValues();
            // Same early return as the forward method: a null map leaves the DTO's default values
            // unset.
            if (null == defaultValuesMap)
                return tokenAttrMetaDataDTO;
            tokenAttrMetaDataDTO.setDefaultValues(NameValuePair.fromMap(defaultValuesMap));
        }
        return tokenAttrMetaDataDTO;
    }

}
