/*
 * Serializable holder that pairs a token subtype identifier with its display text and a
 * TokenAttributeMetaDataDTO. Every accessor just reads or assigns its field with no checks, so
 * each value stays null until it is set.
 */
package com.rsa.authmgr.admin.tokenmgt.data;

import java.io.Serializable;

/**
 * Contains token attribute metadata, a token subtype id and its display text
 *
 */
public class TokenSubtypeInfoDTO implements Serializable
{
    private static final long serialVersionUID = -290648382942505379L;
    private TokenAttributeMetaDataDTO metaDataDTO;
    private String tokenTypeUID;
    private String typeDisplayText;

    public TokenAttributeMetaDataDTO getMetaDataDTO() {
        return metaDataDTO;
    }

    public void setMetaDataDTO(TokenAttributeMetaDataDTO metaDataDTO) {
        this.metaDataDTO = metaDataDTO;
    }

    /**
     * The subtype accessors read and write the tokenTypeUID field, and there is no separate
     * subtype field.
     */
    public String getTokenSubtype() {
        return tokenTypeUID;
    }

    public void setTokenSubtype(String tokenSubTypeUID) {
        this.tokenTypeUID = tokenSubTypeUID;
    }

    public String getTypeDisplayText() {
        return typeDisplayText;
    }

    public void setTypeDisplayText(String labelKey) {
        this.typeDisplayText = labelKey;
    }

}
