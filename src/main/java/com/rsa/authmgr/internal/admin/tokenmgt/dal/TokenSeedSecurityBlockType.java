/*
 * Hibernate user type for TokenSeedSecurityBlock: it names the mapped class and copies blocks
 * through the copy constructor, returning null for null.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlockTypeBase;

import org.hibernate.HibernateException;

/**
 * Hibernate user type for {@link TokenSeedSecurityBlock}.
 */
public class TokenSeedSecurityBlockType extends SecurityBlockTypeBase {

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<TokenSeedSecurityBlock> returnedClass() {
        return TokenSeedSecurityBlock.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object deepCopy(Object value) throws HibernateException {
        try {
            if (value != null) {
                // Such a copy shares the seed byte array with the original rather than duplicating
                // it.
                return new TokenSeedSecurityBlock((TokenSeedSecurityBlock) value);
            }
            return null;
        } catch (HibernateException e) {
            throw e;
        }
    }

}
