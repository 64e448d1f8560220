/*
 * Hibernate custom type for TokenPinSecurityBlock columns; deepCopy returns null for null and
 * otherwise builds a separate block with the copy constructor.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlockTypeBase;

import org.hibernate.HibernateException;

public class TokenPinSecurityBlockType extends SecurityBlockTypeBase {

    @Override
    public Class<TokenPinSecurityBlock> returnedClass() {
        return TokenPinSecurityBlock.class;
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        if (value == null)
            return null;
        return new TokenPinSecurityBlock((TokenPinSecurityBlock) value);
    }

}
