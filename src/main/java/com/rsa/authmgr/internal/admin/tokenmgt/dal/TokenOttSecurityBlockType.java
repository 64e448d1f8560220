/*
 * Hibernate custom type for TokenOttSecurityBlock columns; deepCopy returns null for null and
 * otherwise builds a separate block with the copy constructor.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlockTypeBase;

import org.hibernate.HibernateException;

public class TokenOttSecurityBlockType extends SecurityBlockTypeBase {

    @Override
    public Class<TokenOttSecurityBlock> returnedClass() {
        return TokenOttSecurityBlock.class;
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        if (value == null)
            return null;
        return new TokenOttSecurityBlock((TokenOttSecurityBlock) value);
    }

}
