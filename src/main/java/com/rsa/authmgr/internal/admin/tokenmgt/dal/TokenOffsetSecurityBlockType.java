/*
 * Hibernate custom type for TokenOffsetSecurityBlock columns; deepCopy passes null through and
 * otherwise uses the block's copy constructor, so a snapshot never shares the live instance.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlockTypeBase;

import org.hibernate.HibernateException;

public class TokenOffsetSecurityBlockType extends SecurityBlockTypeBase {

    @Override
    public Class<TokenOffsetSecurityBlock> returnedClass() {
        return TokenOffsetSecurityBlock.class;
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        if (value == null)
            return null;
        return new TokenOffsetSecurityBlock((TokenOffsetSecurityBlock) value);
    }

}
