package com.rsa.authmgr.admin.tokenmgt.converter;

import com.rsa.authmgr.admin.tokenmgt.data.TokenDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;

/**
 * Merges the attribute values that a command carries into a token.
 */
public class TokenAttributeValueConverter {

    /**
     * The constructor is private, so this class is never instantiated and is used only through its
     * static method.
     */
    private TokenAttributeValueConverter() {
    }

    public static Token mergeTokenAttributeValues(Token token, TokenDTO dto) {
        return new CommandToDomainTokenAttributeConverter().mergeTokenAttributes(token, dto);
    }
}
