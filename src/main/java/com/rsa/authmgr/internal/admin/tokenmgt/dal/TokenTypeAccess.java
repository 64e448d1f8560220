package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;

import java.util.Collection;

public interface TokenTypeAccess
    extends DataObjectAccess<TokenType>

{
    
    public final static String BEAN_NAME = "TokenTypeAccess";
    /**
     *  Return the token type for the asscociated GUID.
     * @param id GUID
     * @return  TokenType
     */
    public TokenType lookup(GUID id) throws DataNotFoundException;
    /**
     *  Return the token type for the asscociated type number.
     * @param typeNumber
     * @return TokenType
     */
    public TokenType lookupByTypeNumber(int typeNumber) throws DataNotFoundException;
    /**
     *  Return the token type for the asscociated labelKey.
     * @param labelKey
     * @return  TokenType
     */
    public TokenType lookupByLabelKey(String labelKey) throws DataNotFoundException;
    /**
     * 
     * @return collection of all token types.
     */
    public Collection<TokenType> getAllTokenTypes();
}
