/*
 * Tells Hibernate how to handle AMPrincipal's SB_3 column: values are AMPrincipalEAPSecurityBlock
 * instances, and deepCopy builds an independent copy through the block's copy constructor, so
 * Hibernate's snapshot keeps the old state.
 */
package com.rsa.authmgr.internal.admin.principalmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlockTypeBase;

import org.hibernate.HibernateException;

public class AMPrincipalEAPSecurityBlockType extends SecurityBlockTypeBase
{
    @Override
    public Class<AMPrincipalEAPSecurityBlock> returnedClass() 
    {
        return AMPrincipalEAPSecurityBlock.class;
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException 
    {
        return new AMPrincipalEAPSecurityBlock((AMPrincipalEAPSecurityBlock) value);
    }
}
