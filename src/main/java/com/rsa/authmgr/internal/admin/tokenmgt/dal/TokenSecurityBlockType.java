/*
 * Hibernate user type for TokenSecurityBlock: it names the mapped class and produces copies
 * through the block's copy constructor, passing null through unchanged.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlockTypeBase;

import org.hibernate.HibernateException;

/**
 * Hibernate user type for {@link TokenSecurityBlock}.
 */
public class TokenSecurityBlockType extends SecurityBlockTypeBase {

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<TokenSecurityBlock> returnedClass() {
        return TokenSecurityBlock.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object deepCopy(Object value) throws HibernateException {
        try {
            if (value != null) {
                // The copy shares the shutdown Date with the original, since the copy constructor
                // assigns it by reference.
                return new TokenSecurityBlock((TokenSecurityBlock) value);
            }
            return null;
        } catch (HibernateException e) {
            throw e;
        }
    }

}
