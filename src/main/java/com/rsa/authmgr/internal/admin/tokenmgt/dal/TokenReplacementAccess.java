/*
 * Data-access contract for TokenReplacement links between a token being replaced and its
 * replacement, with operations to link, unlink and look up the link from either side.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InvalidArgumentException;

public interface TokenReplacementAccess extends DataObjectAccess<TokenReplacement> {

    public static final String BEAN_NAME = "TokenReplacementAccess";

    /**
     * Only linking and the two lookups declare checked exceptions; none of the three unlink
     * methods declares any.
     */
    void linkReplacementToken(Token replacingToken, Token replacementToken) throws InvalidArgumentException,
            DuplicateDataException;

    void unlinkReplacementToken(Token replacingToken, Token replacementToken);

    void unlinkByReplacingToken(Token replacingToken);

    void unlinkByReplacementToken(Token replacementToken);

    Token getReplacementToken(Token replacingToken) throws DataNotFoundException;

    Token getReplacingToken(Token replacementToken) throws DataNotFoundException;

}
