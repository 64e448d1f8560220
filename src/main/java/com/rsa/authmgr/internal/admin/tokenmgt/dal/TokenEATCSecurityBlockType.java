/*
 * Tells Hibernate which class this custom type stores, and how to copy its values.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlockTypeBase;

import org.hibernate.HibernateException;

public class TokenEATCSecurityBlockType extends SecurityBlockTypeBase
{
    @Override
    public Class<TokenEATCSecurityBlock> returnedClass()
    {
        return TokenEATCSecurityBlock.class;
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException
    {
        if(value == null)
            return null;

        // The copy constructor gives Hibernate a separate snapshot, so later changes to the
        // entity's block do not alter it.
        return new TokenEATCSecurityBlock((TokenEATCSecurityBlock)value);
    }

}
