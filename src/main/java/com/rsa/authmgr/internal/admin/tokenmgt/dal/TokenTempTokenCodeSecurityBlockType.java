/*
 * Hibernate user type for TokenTempTokenCodeSecurityBlock: it names the mapped class and copies
 * blocks through the copy constructor, returning null for null.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlockTypeBase;

import org.hibernate.HibernateException;

/**
 * Hibernate user type for {@link TokenTempTokenCodeSecurityBlock}.
 */
public class TokenTempTokenCodeSecurityBlockType extends SecurityBlockTypeBase {

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<TokenTempTokenCodeSecurityBlock> returnedClass() {
        return TokenTempTokenCodeSecurityBlock.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object deepCopy(Object value) throws HibernateException {
        try {
            if (value != null) {
                // The copy reuses the original's String references. Strings are immutable, so the
                // two blocks cannot affect each other through those two fields.
                return new TokenTempTokenCodeSecurityBlock((TokenTempTokenCodeSecurityBlock) value);
            }
            return null;
        } catch (HibernateException e) {
            throw e;
        }
    }

}
